/*
 * Invoice-level net, VAT and gross sums, kept as plain doubles.
 */
package sample.Objects.EFaktura;

public class DocTotals {
    public double docNetAmount;
    public double docVatAmount;
    public double docGrossAmount;
}
