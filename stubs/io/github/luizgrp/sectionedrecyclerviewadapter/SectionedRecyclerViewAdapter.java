// Stand-in for SectionedRecyclerViewAdapter 1.x (not served here): a RecyclerView adapter that
// lays its sections one after another, each as its header (if any) then its items, and maps each
// adapter position to its section and to the header or the item's position within the section.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPES_PER_SECTION = 2;

    private final Map<String, Section> sections = new LinkedHashMap<>();
    /** First view type of each added section; never reused, so a holder only meets its own section. */
    private final Map<Section, Integer> viewTypeBase = new LinkedHashMap<>();
    private final Map<Integer, Section> sectionByViewTypeBase = new LinkedHashMap<>();
    private int nextViewType = 0;
    private int nextTag = 0;

    /** Adds a section under a generated tag, which is returned. */
    public String addSection(Section section) {
        String tag;
        do {
            tag = "section-" + (nextTag++);
        } while (sections.containsKey(tag));
        addSection(tag, section);
        return tag;
    }

    /** Adds a section at the end under this tag; a section already under the tag is replaced. */
    public void addSection(String tag, Section section) {
        Section old = sections.remove(tag);
        if (old != null) {
            sectionByViewTypeBase.remove(viewTypeBase.remove(old));
        }
        sections.put(tag, section);
        viewTypeBase.put(section, nextViewType);
        sectionByViewTypeBase.put(nextViewType, section);
        nextViewType += VIEW_TYPES_PER_SECTION;
    }

    public Section getSection(String tag) {
        return sections.get(tag);
    }

    public void removeAllSections() {
        sections.clear();
        viewTypeBase.clear();
        sectionByViewTypeBase.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections.values()) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (Section section : sections.values()) {
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                boolean header = section.hasHeader() && position == start;
                return viewTypeBase.get(section) + (header ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM);
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int kind = viewType % VIEW_TYPES_PER_SECTION;
        Section section = sectionByViewTypeBase.get(viewType - kind);
        if (section == null) {
            throw new IllegalArgumentException("No section for view type " + viewType);
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (kind == VIEW_TYPE_HEADER) {
            View view = inflater.inflate(section.getHeaderResourceId(), parent, false);
            return section.getHeaderViewHolder(view);
        }
        View view = inflater.inflate(section.getItemResourceId(), parent, false);
        return section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (Section section : sections.values()) {
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                if (section.hasHeader()) {
                    if (position == start) {
                        section.onBindHeaderViewHolder(holder);
                        return;
                    }
                    start++;
                }
                section.onBindItemViewHolder(holder, position - start);
                return;
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }
}
