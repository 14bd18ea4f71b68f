// Stand-in for an option of the MaterialIntroView library that MainActivity calls; the
// stand-in view takes it and leaves it unused.
package co.mobiwise.materialintro.shape;

public enum Focus {
    MINIMUM
}
