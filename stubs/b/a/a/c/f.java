// Stand-in for an option of the intro-view library that MainActivity calls under these names; the
// stand-in view (b.a.a.f.a_2) takes it and leaves it unused.
package b.a.a.c;

public enum f {
    CIRCLE
}
