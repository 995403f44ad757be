/*
 * Empty public class with no fields or methods.
 */
package solvedex.basedados.meta;

public class Estrutura {
}
