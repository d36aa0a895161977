package nl.raltedor.wego.activities;

import static nl.raltedor.wego.AppDriver.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;

import nl.raltedor.wego.AppDriver;
import nl.raltedor.wego.R;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

	private static void chooseTypeOfUser(int item) {
		assertTrue(AppDriver.launch() instanceof SetupActivity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.dialog_choose_type_of_user), shadowOf(dialog).getTitle());
		assertEquals(app().getString(R.string.option_private), shadowOf(dialog).getItems()[0]);
		assertEquals(app().getString(R.string.option_business), shadowOf(dialog).getItems()[1]);
		shadowOf(dialog).clickOnItem(item);
	}

	@Test
	public void privateUseGoesToTheLoginScreen() {
		chooseTypeOfUser(0);
		Activity next = AppDriver.next();
		assertTrue(next instanceof LoginActivity);
		assertNotNull(next.findViewById(R.id.loginNameText));
	}

	@Test
	public void businessUseGoesToTheProviderScreen() {
		chooseTypeOfUser(1);
		Activity next = AppDriver.next();
		assertTrue(next instanceof ProviderSelectActivity);
		assertNotNull(next.findViewById(R.id.text_edit_provider_id));
	}
}
