package mobi.alriro.animtext;

/**
 * The layer style a text material edits and an AnimText draws. It saves itself as a plain
 * TextLayerStyle (createMemento) and is rebuilt from one (onRestoreFromMemento).
 */
public class StandardTextLayerStyle extends TextLayerStyle {

    public StandardTextLayerStyle() {
    }

    /** A plain copy of the values, for a draft. */
    public TextLayerStyle createMemento() {
        TextLayerStyle memento = new TextLayerStyle();
        copyValues(this, memento);
        return memento;
    }

    public StandardTextLayerStyle copy() {
        StandardTextLayerStyle style = new StandardTextLayerStyle();
        copyValues(this, style);
        return style;
    }

    public void onRestoreFromMemento(TextLayerStyle memento) {
        copyValues(memento, this);
    }

    private static void copyValues(TextLayerStyle from, TextLayerStyle to) {
        to.color = from.color;
        to.offsetX = from.offsetX;
        to.offsetY = from.offsetY;
        to.strokeWidth = from.strokeWidth;
    }
}
