package nl.raltedor.wego.model;

/**
 * Status of a contract. The app never sets one, so no constants are declared.
 */
public enum ContractStatus {
}
