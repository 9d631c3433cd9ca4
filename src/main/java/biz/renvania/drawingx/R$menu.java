/*
 * Holds three menu resource ids, 0x7f0f0000 to 0x7f0f0002, that MenuInflater.inflate uses to fill
 * a Menu.
 */
package biz.renvania.drawingx;

public final class R$menu {
        public static final int axon_events_activity_menu = 0x7f0f0000;
        public static final int creative_debugger_displayed_ad_activity_menu = 0x7f0f0001;
        public static final int mediation_debugger_activity_menu = 0x7f0f0002;

        private R$menu() {}
    }
