/*
 * Declares an empty controller class with no fields or methods.
 */
package sample;

public class TaxGroupsController {

}
