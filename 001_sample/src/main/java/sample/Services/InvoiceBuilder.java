/*
 * Declares an empty class with no fields or methods.
 */
package sample.Services;

public class InvoiceBuilder {
}
