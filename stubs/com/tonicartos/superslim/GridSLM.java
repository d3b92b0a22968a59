// Stand-in for com.tonicartos.superslim.GridSLM (SuperSLiM), which the registry does not serve.
package com.tonicartos.superslim;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * The grid section layout: only its layout params, which hold the section values set on a row.
 */
public class GridSLM {

    private GridSLM() {
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {

        /**
         * Flag of {@link #headerDisplay}: the header takes a row of its own.
         */
        public static final int HEADER_INLINE = 0x01;

        /**
         * Flag of {@link #headerDisplay}: the header lies over the section's rows.
         */
        public static final int HEADER_OVERLAY = 0x08;

        public int headerDisplay;
        public boolean headerStartMarginIsAuto;
        public boolean headerEndMarginIsAuto;

        private int mSlm;
        private int mColumnWidth;
        private int mFirstPosition;

        private LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        private LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        /**
         * @return The params themselves when they are already GridSLM params, else new ones with
         * the same size and margins.
         */
        public static LayoutParams from(ViewGroup.LayoutParams other) {
            if (other instanceof LayoutParams) {
                return (LayoutParams) other;
            }
            if (other instanceof ViewGroup.MarginLayoutParams) {
                return new LayoutParams((ViewGroup.MarginLayoutParams) other);
            }
            return new LayoutParams(other);
        }

        public boolean isHeaderInline() {
            return (headerDisplay & HEADER_INLINE) != 0;
        }

        public boolean isHeaderOverlay() {
            return (headerDisplay & HEADER_OVERLAY) != 0;
        }

        public void setSlm(int id) {
            mSlm = id;
        }

        public void setColumnWidth(int columnWidth) {
            mColumnWidth = columnWidth;
        }

        public void setFirstPosition(int firstPosition) {
            mFirstPosition = firstPosition;
        }
    }
}
