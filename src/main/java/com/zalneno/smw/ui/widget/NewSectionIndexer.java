/*
 * Maps list positions to sections and back for a fast-scroll list. The constructor turns the
 * per-section item counts into cumulative start positions. getPositionForSection reads that table
 * directly, and getSectionForPosition binary-searches it. For sections {A,B,C} with counts
 * {2,0,3}, positions become {0,2,2} and count is 5.
 */
package com.zalneno.smw.ui.widget;

import android.widget.SectionIndexer;

import java.util.Arrays;

/**
 * <p>
 * 按分组名和每组条数建立的SectionIndexer：第i组从前面各组条数之和的位置开始
 * </p>
 */
public class NewSectionIndexer implements SectionIndexer {

    private final String[] sections;
    private final int[] positions;
    private final int count;

    /**
     * @param sections 分组名(按列表顺序)
     * @param counts   每组的条数
     */
    public NewSectionIndexer(String[] sections, int[] counts) {
        this.sections = sections;
        this.positions = new int[counts.length];
        int position = 0;
        for (int i = 0; i < counts.length; i++) {
            this.positions[i] = position;
            position += counts[i];
        }
        // Total item count; any position at or beyond it maps to -1.
        this.count = position;
    }

    @Override
    public Object[] getSections() {
        return this.sections;
    }

    /**
     * @return 该组第一条的位置，分组不存在时为-1
     */
    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= this.sections.length) {
            return -1;
        }
        return this.positions[section];
    }

    /**
     * @return 该位置所在的分组，位置超出范围时为-1
     */
    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= this.count) {
            return -1;
        }
        // binarySearch needs positions in ascending order, which holds while no count is negative.
        // On a miss it returns -(insertion point)-1, so -index-2 is the section whose start lies
        // before the position. For example, position 4 in {0,2,2} gives -4, which returns 2.
        int index = Arrays.binarySearch(this.positions, position);
        // 空分组与下一组起始位置相同，取最后一个
        if (index >= 0) {
            while (index + 1 < this.positions.length && this.positions[index + 1] == position) {
                index++;
            }
            return index;
        }
        return -index - 2;
    }
}
