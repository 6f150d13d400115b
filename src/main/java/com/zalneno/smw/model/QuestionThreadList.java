/*
 * A LinkedList of QuestionThreadModel items whose add, insert and remove helpers are synchronized
 * on the list itself. addQuestionThread caps the length at mMaxSize by dropping the head.
 */
package com.zalneno.smw.model;

import java.util.Collection;
import java.util.LinkedList;

public class QuestionThreadList<E> extends LinkedList<QuestionThreadModel>
{

    private static final long serialVersionUID = 7849449673174563585L;
    private int mMaxSize;

    public synchronized void addQuestionThread(QuestionThreadModel data)
    {
        add(data);
        // Trims at most one item per call: with max 3 and three items, a fourth add gives size 4
        // and index 0 is removed. mMaxSize stays 0 until setMaxSize runs, and the other add
        // methods never trim.
        if (size() > mMaxSize)
            remove(0);
    }

    public synchronized void addAllQuestionThread(int index, QuestionThreadModel data)
    {
        add(index, data);
    }

    public synchronized void addAllQuestionThreads(int index, Collection<QuestionThreadModel> data)
    {
        addAll(index, data);
    }

    public synchronized void removeQuestionThread(int index)
    {
        remove(index);
    }

    public synchronized void removeQuestionThread(QuestionThreadModel model)
    {
        // QuestionThreadModel does not override equals, so this removes the first element that is
        // the same instance.
        remove(model);
    }

    public void setMaxSize(int size)
    {
        mMaxSize = size;
    }

    public int getMaxSize()
    {
        return this.mMaxSize;
    }

}
