// Stand-in for StatelessSection of SectionedRecyclerViewAdapter 1.x (not served here): a Section
// that is always shown as its header and items.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public abstract class StatelessSection extends Section {

    public StatelessSection(int headerResourceId, int itemResourceId) {
        super(headerResourceId, itemResourceId);
    }

    public StatelessSection(int itemResourceId) {
        super(itemResourceId);
    }
}
