/*
 * Enemy that keeps Mover's default frame layout and behaviour unchanged.
 */
package unnamed;

public final class Cruiser extends Mover {
    public Cruiser() {
    }
}
