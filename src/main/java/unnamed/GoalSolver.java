/*
 * Spreads error weights through the system's rows. The method first resets each column variable's
 * six-slot strength vector to a one-hot vector at its strength level, collecting the ERROR
 * variables as goals. It then pushes each goal's vector onto the variables of the row that defines
 * it.
 */
package unnamed;

import java.util.ArrayList;

public final class GoalSolver {
    ArrayList<SolverVariable> goalRows = new ArrayList<>();

    /**
     * Column 0 is skipped because the loop starts at 1. Each strength must lie in 0 to 5, or the
     * one-hot write goes out of bounds.
     */
    final void solve(LinearSystem system) {
        this.goalRows.clear();
        for (int i = 1; i < system.numColumns; ++i) {
            SolverVariable solverVariable = system.cache.indexedVariables[i];
            for (int j = 0; j < 6; ++j) {
                solverVariable.strengthVector[j] = 0.0f;
            }
            solverVariable.strengthVector[solverVariable.strength] = 1.0f;
            if (solverVariable.type == SolverVariable.Type.ERROR) {
                this.goalRows.add(solverVariable);
            }
        }
        // only the rows collected so far are propagated; rows added below are not revisited
        int size = this.goalRows.size();
        for (int l = 0; l < size; ++l) {
            SolverVariable solverVariable = this.goalRows.get(l);
            // A definitionId of -1 marks a goal with no defining row, which is left unchanged.
            if (solverVariable.definitionId != -1) {
                int definitionId = solverVariable.definitionId;
                ArrayLinkedVariables variables = system.rows[definitionId].variables;
                int count = variables.currentSize;
                for (int m = 0; m < count; ++m) {
                    SolverVariable variable = variables.getVariable(m);
                    if (variable != null) {
                        float value = variables.getVariableValue(m);
                        for (int n = 0; n < 6; ++n) {
                            // For example, a goal of strength 2 has the vector [0,0,1,0,0,0]. A
                            // coefficient of -2 then lowers slot 2 of that variable by 2.
                            variable.strengthVector[n] += solverVariable.strengthVector[n] * value;
                        }
                        if (!this.goalRows.contains(variable)) {
                            this.goalRows.add(variable);
                        }
                    }
                }
                // The goal's own vector is cleared after propagation, so its weight now lives only
                // in the row's variables.
                for (int n = 0; n < 6; ++n) {
                    solverVariable.strengthVector[n] = 0.0f;
                }
            }
        }
    }

    @Override
    public final String toString() {
        // An empty goal list yields just "Goal: ".
        String string2 = "Goal: ";
        int i = this.goalRows.size();
        int j = 0;
        while (j < i) {
            string2 = string2 + this.goalRows.get(j).strengthsToString();
            ++j;
        }
        return string2;
    }
}
