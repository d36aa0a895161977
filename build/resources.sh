#!/usr/bin/env bash
# Packages src/main/res and src/main/assets with Debian's aapt and hands them to Robolectric.
# Every resource keeps the id that R.java gives it: a public.xml is derived from R.java for the
# resources that exist (ids are declared as items, since aapt refuses a public entry for nothing).
# Usage: build/resources.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1; framework=$2
res=src/main/res; gen=$target/generated-res
mkdir -p "$gen/values" "$target/classes/com/android/tools" src/main/assets

defined=$(cat "$res"/values*/*.xml 2>/dev/null | grep -oE '<(string|color|dimen|style|attr|item type="id") name="[^"]+"' \
  | sed -E 's/<item type="id"/<id/; s/<([a-z]+) name="([^"]+)"/\1 \2 \2/' | awk '$1 == "style" { gsub(/\./, "_", $2) } 1' || true)
files=$(cd "$res" && ls -d */* 2>/dev/null | sed -E 's/-[^/]*\//\//; s/\.[^/]*$//; s/^([a-z]+)\/(.*)$/\1 \2 \2/' || true)

{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  awk -v have="$defined"$'\n'"$files" '
    BEGIN { n = split(have, l, "\n"); for (i = 1; i <= n; i++) { split(l[i], f, " "); ok[f[1] " " f[2]] = f[3] } }
    /public static final class/ { type = $5 }
    /public static final int [A-Za-z_0-9]+ = 0x/ && type != "styleable" {
      name = $5; id = $7; sub(/;/, "", id)
      if (type == "id") { printf "  <item type=\"id\" name=\"%s\"/>\n", name; ok[type " " name] = name }
      if (!((type " " name) in ok)) next
      printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", type, ok[type " " name], id
    }' src/main/java/nl/raltedor/wego/R.java
  echo '</resources>'
} > "$gen/values/public.xml"

aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S "$res" -S "$gen" \
  -A src/main/assets -I "$framework" -F "$target/wego.ap_"

cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/wego.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=nl.raltedor.wego
PROPS
