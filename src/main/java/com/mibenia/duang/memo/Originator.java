package com.mibenia.duang.memo;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The undo history of the memo editor: the current state, the states before it (undo) and the
 * states undone (redo). A new state clears the redo side.
 */
public class Originator {
    private final Deque<Memory> last = new ArrayDeque<>();
    private final Deque<Memory> next = new ArrayDeque<>();
    private Memory state;

    public Originator(Memory state) {
        this.state = state;
    }

    public Memory getState() {
        return state;
    }

    public void newState(Memory memory) {
        last.push(state);
        next.clear();
        state = memory;
    }

    public void undo() {
        if (!last.isEmpty()) {
            next.push(state);
            state = last.pop();
        }
    }

    public void redo() {
        if (!next.isEmpty()) {
            last.push(state);
            state = next.pop();
        }
    }

    public int lastSize() {
        return last.size();
    }

    public int nextSize() {
        return next.size();
    }
}
