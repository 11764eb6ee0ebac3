// Stand-in for com.l4digital.fastscroll.FastScroller (FastScroll library, not served): only its
// SectionIndexer, the bubble text an adapter gives for a position.
package com.l4digital.fastscroll;

public class FastScroller {
    public interface SectionIndexer {
        String getSectionText(int position);
    }
}
