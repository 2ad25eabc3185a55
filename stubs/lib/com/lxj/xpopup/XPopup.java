package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Stand-in for XPopup (not served here): the builder that shows a custom popup.
 */
public class XPopup {
    public static class Builder {
        public Builder(Context context) {
        }

        /** An option of the builder that the callers set; nothing shows which one, so none acts. */
        public Builder b(boolean value) {
            return this;
        }

        /** An option of the builder that the callers set; nothing shows which one, so none acts. */
        public Builder a(Boolean value) {
            return this;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            return popup;
        }
    }
}
