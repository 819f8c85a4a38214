/*
 * Declares an empty OutputPanel class with no fields or methods.
 */
package prisarex;

public class OutputPanel {
}
