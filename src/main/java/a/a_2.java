/*
 * Plain base class of EmptyIterator.
 */
package a;

public class a_2 {
}
