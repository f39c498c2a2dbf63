/*
 * Stores a linear row's terms as a sparse map from solver variable to float coefficient. It uses
 * three parallel arrays (variable id, next-slot index, value), linked into a list from head, and
 * each insert keeps ids in ascending order. Ids map back to SolverVariable objects through the
 * shared cache, and when a term leaves the row the variable is told via removeFromRow(owner). add
 * accumulates, put overwrites, remove deletes and returns the coefficient, and substitute replaces
 * a variable by its defining row. Slots freed by remove are reused before the arrays double.
 */
package unnamed;

import java.util.Arrays;

public final class SparseVariableRow {
    /**
     * Shared cache whose variables array maps a stored id back to its SolverVariable object.
     */
    final VariableCache cache;
    /**
     * Row passed to removeFromRow whenever a term leaves this map.
     */
    private final LinearRow owner;

    /**
     * isFull means tail has passed the last slot; from then on tail names a slot to try reusing
     * rather than the next unused one.
     */
    private boolean isFull;
    private int tail;
    private SolverVariable pivot;
    private int capacity;
    /**
     * Parallel arrays: slot k holds a variable id, the slot of the next term (-1 ends the list)
     * and the coefficient. A slot is free when its id is -1, which only remove writes.
     */
    int[] variableIds;
    int[] nextIndices;
    float[] values;

    /**
     * head is the first slot of the list, or -1 when empty; size counts linked terms and also
     * bounds each walk.
     */
    int head;
    int size;

    SparseVariableRow(LinearRow owner, VariableCache cache) {
        this.size = 0;
        this.capacity = 8;
        this.pivot = null;
        this.variableIds = new int[this.capacity];
        this.nextIndices = new int[this.capacity];
        this.values = new float[this.capacity];
        this.head = -1;
        this.tail = -1;
        this.isFull = false;
        this.owner = owner;
        this.cache = cache;
    }


    /**
     * Walks the list to the index-th term in id order, so cost grows with index; returns null when
     * index is not below size.
     */
    final SolverVariable getVariableAt(int index) {
        int current = this.head;
        int i = 0;

        while (current != -1 && i < this.size) {
            if (i == index) {
                return this.cache.variables[this.variableIds[current]];
            }
            current = this.nextIndices[current];
            i++;
        }
        return null;
    }


    /**
     * Replaces each occurrence of definition's variable with definition's terms. With coefficient
     * c, it removes the variable, adds each right-hand term times c, and adds definition.constant
     * * c to row.constant. For example, x at 2 and a definition with a:3, b:-1 and constant 5
     * gives a:6 and b:-2 (merged with any existing a or b) and raises the constant by 10.
     */
    final void substitute(LinearRow row, LinearRow definition) {
        int current = this.head;
        outer:
        while (true) {
            int i = 0;

            while (current != -1 && i < this.size) {
                if (this.variableIds[current] == definition.variable.id) {
                    float multiplier = this.values[current];

                    this.remove(definition.variable);
                    SparseVariableRow rightVariableMap = definition.variables;
                    int rightCurrent = rightVariableMap.head;
                    int rightIndex = 0;

                    while (rightCurrent != -1 && rightIndex < rightVariableMap.size) {
                        this.add(this.cache.variables[rightVariableMap.variableIds[rightCurrent]], rightVariableMap.values[rightCurrent] * multiplier);
                        rightCurrent = rightVariableMap.nextIndices[rightCurrent];
                        rightIndex++;
                    }

                    row.constant += definition.constant * multiplier;
                    definition.variable.removeFromRow(row);
                    // 替换后从头重新扫描，直到该变量不再出现
                    current = this.head;
                    continue outer;
                }
                current = this.nextIndices[current];
                i++;
            }
            return;
        }
    }

    /**
     * Accumulates value into the variable's coefficient. A zero value is ignored, and a sum of
     * exactly 0 removes the term and notifies the variable.
     */
    public final void add(SolverVariable variable, float value) {
        if (value != 0.0F) {
            int current;
            int i;
            int previous;
            if (this.head == -1) {
                this.head = 0;
                this.values[this.head] = value;
                this.variableIds[this.head] = variable.id;
                this.nextIndices[this.head] = -1;
                ++this.size;
                if (!this.isFull) {
                    ++this.tail;
                }
            } else {
                current = this.head;
                i = 0;
                previous = -1;

                int varId;
                while (current != -1 && i < this.size) {
                    varId = this.variableIds[current];
                    if (varId == variable.id) {
                        this.values[current] += value;
                        if (this.values[current] == 0.0F) {
                            if (current == this.head) {
                                this.head = this.nextIndices[current];
                            } else {
                                this.nextIndices[previous] = this.nextIndices[current];
                            }

                            this.cache.variables[varId].removeFromRow(this.owner);
                            if (this.isFull) {
                                this.tail = current;
                            }

                            --this.size;
                        }

                        return;
                    }

                    // previous ends as the last visited term with a smaller id, so the new term is
                    // linked after it and ids stay ascending.
                    if (this.variableIds[current] < variable.id) {
                        previous = current;
                    }

                    current = this.nextIndices[current];
                    ++i;
                }

                // Chooses a slot: the one after tail, the freed tail slot when full, or else a
                // scan for any freed slot.
                current = this.tail + 1;
                if (this.isFull) {
                    if (this.variableIds[this.tail] == -1) {
                        current = this.tail;
                    } else {
                        current = this.variableIds.length;
                    }
                }

                if (current >= this.variableIds.length && this.size < this.variableIds.length) {
                    for (i = 0; i < this.variableIds.length; ++i) {
                        if (this.variableIds[i] == -1) {
                            current = i;
                            break;
                        }
                    }
                }

                // With no free slot, capacity doubles, the arrays are copied and the new term
                // takes the first new slot; at capacity 8, for example, it goes to slot 8 of 16.
                if (current >= this.variableIds.length) {
                    current = this.variableIds.length;
                    this.capacity *= 2;
                    this.isFull = false;
                    this.tail = current - 1;
                    this.values = Arrays.copyOf(this.values, this.capacity);
                    this.variableIds = Arrays.copyOf(this.variableIds, this.capacity);
                    this.nextIndices = Arrays.copyOf(this.nextIndices, this.capacity);
                }

                this.variableIds[current] = variable.id;
                this.values[current] = value;
                if (previous != -1) {
                    this.nextIndices[current] = this.nextIndices[previous];
                    this.nextIndices[previous] = current;
                } else {
                    this.nextIndices[current] = this.head;
                    this.head = current;
                }

                ++this.size;
                if (!this.isFull) {
                    ++this.tail;
                }

                // The row becomes full when a freed slot is reused while tail sits at the end. For
                // example, at capacity 8 with slots 0-7 used and slot 3 removed, the new term
                // takes slot 3, and tail reaches 8 and is clamped to 7.
                if (this.tail >= this.variableIds.length) {
                    this.isFull = true;
                    this.tail = this.variableIds.length - 1;
                }

            }
        }
    }

    /**
     * Value of the index-th term in list order, or 0 when index is out of range.
     */
    final float getValueAt(int index) {
        int current = this.head;
        int i = 0;

        while (current != -1 && i < this.size) {
            if (i == index) {
                return this.values[current];
            }
            current = this.nextIndices[current];
            i++;
        }

        return 0.0F;
    }

    /**
     * Only resets the list bookkeeping; array contents stay, and the dropped variables are not
     * notified through removeFromRow.
     */
    public final void clear() {
        this.head = -1;
        this.tail = -1;
        this.isFull = false;
        this.size = 0;
    }


    /**
     * Linear lookup by id; an absent variable reads as 0, the same as a zero coefficient.
     */
    public final float get(SolverVariable variable) {
        int current = this.head;
        int i = 0;

        while (current != -1 && i < this.size) {
            if (this.variableIds[current] == variable.id) {
                return this.values[current];
            }
            current = this.nextIndices[current];
            i++;
        }

        return 0.0F;
    }



    /**
     * Sets the coefficient outright instead of adding, and a value of 0 removes the term. Slot
     * choice and growth follow add.
     */
    public final void put(SolverVariable variable, float value) {
        if (value == 0.0F) {
            this.remove(variable);
        } else {
            int current;
            int i;
            int previous;
            if (this.head == -1) {
                this.head = 0;
                this.values[this.head] = value;
                this.variableIds[this.head] = variable.id;
                this.nextIndices[this.head] = -1;
                ++this.size;
                if (!this.isFull) {
                    ++this.tail;
                }
            } else {
                current = this.head;
                i = 0;
                previous = -1;

                while (current != -1 && i < this.size) {
                    if (this.variableIds[current] == variable.id) {
                        this.values[current] = value;
                        return;
                    }

                    if (this.variableIds[current] < variable.id) {
                        previous = current;
                    }

                    current = this.nextIndices[current];
                    ++i;
                }

                current = this.tail + 1;
                if (this.isFull) {
                    if (this.variableIds[this.tail] == -1) {
                        current = this.tail;
                    } else {
                        current = this.variableIds.length;
                    }
                }

                if (current >= this.variableIds.length && this.size < this.variableIds.length) {
                    for (i = 0; i < this.variableIds.length; ++i) {
                        if (this.variableIds[i] == -1) {
                            current = i;
                            break;
                        }
                    }
                }

                if (current >= this.variableIds.length) {
                    current = this.variableIds.length;
                    this.capacity *= 2;
                    this.isFull = false;
                    this.tail = current - 1;
                    this.values = Arrays.copyOf(this.values, this.capacity);
                    this.variableIds = Arrays.copyOf(this.variableIds, this.capacity);
                    this.nextIndices = Arrays.copyOf(this.nextIndices, this.capacity);
                }

                this.variableIds[current] = variable.id;
                this.values[current] = value;
                if (previous != -1) {
                    this.nextIndices[current] = this.nextIndices[previous];
                    this.nextIndices[previous] = current;
                } else {
                    this.nextIndices[current] = this.head;
                    this.head = current;
                }

                ++this.size;
                if (!this.isFull) {
                    ++this.tail;
                }

                // Here the row is marked full once size reaches the array length, and tail is
                // clamped to the last slot.
                if (this.size >= this.variableIds.length) {
                    this.isFull = true;
                    this.tail = Math.min(this.tail, this.variableIds.length - 1);
                }

            }
        }
    }


    /**
     * Unlinks the term, notifies the variable and marks its slot free with -1; when the row is
     * full, it points tail at that slot for reuse. Returns the removed coefficient, or 0 if the
     * variable was absent, and clears pivot if it was this variable.
     */
    public final float remove(SolverVariable variable) {
        if (this.pivot == variable) {
            this.pivot = null;
        }

        if (this.head == -1) {
            return 0.0F;
        } else {
            int current = this.head;
            int i = 0;
            int previous = -1;

            while (current != -1 && i < this.size) {
                int varId = this.variableIds[current];
                if (varId == variable.id) {
                    if (current == this.head) {
                        this.head = this.nextIndices[current];
                    } else {
                        this.nextIndices[previous] = this.nextIndices[current];
                    }

                    this.cache.variables[varId].removeFromRow(this.owner);
                    --this.size;
                    this.variableIds[current] = -1;
                    if (this.isFull) {
                        this.tail = current;
                    }

                    return this.values[current];
                }

                // Unlike add, previous tracks every visited term, since unlinking needs the direct
                // predecessor.
                previous = current;
                current = this.nextIndices[current];
                ++i;
            }

            return 0.0F;
        }
    }


    @Override
    public final String toString() {
        String result = "";

        int current;
        int i = 0;
        String str;
        String arrow;
        for (current = this.head; current != -1 && i < this.size; current = this.nextIndices[current], i++) {
            arrow = result + " -> ";
            str = arrow + this.values[current] + " : ";
            result = str + this.cache.variables[this.variableIds[current]];
        }

        return result;
    }
}
