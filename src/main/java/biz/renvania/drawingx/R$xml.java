/*
 * Holds five xml resource ids from 0x7f160002 to 0x7f160007, without 0x7f160004, which
 * Resources.getXml reads back as an XmlResourceParser.
 */
package biz.renvania.drawingx;

public final class R$xml {
        public static final int image_share_filepaths = 0x7f160002;
        public static final int m3_button_group_child_size_change = 0x7f160003;
        public static final int m3_split_button_inner_corner_size_state_list = 0x7f160005;
        public static final int m3expressive_button_shape_state_list = 0x7f160006;
        public static final int m3expressive_connected_buttons_inner_corner_size_state_list = 0x7f160007;

        private R$xml() {}
    }
