/*
 * Declares an empty public class with no fields or methods.
 */
package solvedex.temp;

public class TestDDC {}
