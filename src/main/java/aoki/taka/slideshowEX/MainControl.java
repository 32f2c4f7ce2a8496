/*
 * Declares an empty class with no fields or methods.
 */
package aoki.taka.slideshowEX;

public class MainControl{
}
