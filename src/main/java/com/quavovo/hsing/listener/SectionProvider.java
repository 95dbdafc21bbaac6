/*
 * Supplies the section count, per-section titles and total item count for sectioned lists.
 */
package com.quavovo.hsing.listener;

public interface SectionProvider {

    int getSectionCount();

    CharSequence getSectionTitle(int sectionIndex);

    int getItemCount();

}
