package fi.dy.masa.malilib.render;

/** Stand-in for malilib's GUI draw context; the stand-in overlays print instead of drawing. */
public class GuiContext {
}
