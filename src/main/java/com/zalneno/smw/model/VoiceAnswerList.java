/*
 * A LinkedList of VoiceAnswerModel whose wrapper methods lock the list; addQuestionThread holds
 * the size near mMaxSize by dropping the head.
 */
package com.zalneno.smw.model;

import java.util.Collection;
import java.util.LinkedList;

public class VoiceAnswerList <E> extends LinkedList<VoiceAnswerModel>
{
    private static final long serialVersionUID = 7843533174563585L;

    public synchronized void addQuestionThread(VoiceAnswerModel ques)
    {
        add(ques);
        // Drops at most one head element per add. With mMaxSize 2 and items A, B, adding C leaves
        // B, C; with mMaxSize 0, the new item itself is removed.
        if (this.size() > mMaxSize)
            remove(0);
    }

    /**
     * Inserts at pos without applying the size cap; a pos outside 0..size throws
     * IndexOutOfBoundsException.
     */
    public synchronized void addAllQuestionThread(int pos, VoiceAnswerModel ques)
    {
        add(pos, ques);

    }

    public synchronized void addAllQuestionThreads(int pos, Collection<VoiceAnswerModel> ques)
    {
        this.addAll(pos, ques);

    }

    public synchronized void removeQuestionThread(int index)
    {
        this.remove(index);
    }

    /**
     * Removes the first element equal to ques, and does nothing if there is none.
     */
    public synchronized void removeQuestionThread(VoiceAnswerModel ques)
    {
        this.remove(ques);
    }

    /**
     * Not synchronized, unlike the add and remove wrappers.
     */
    public void setMaxSize(int max)
    {
        this.mMaxSize = max;
    }

    public int getMaxSize()
    {
        return mMaxSize;
    }

    private int mMaxSize;
}
