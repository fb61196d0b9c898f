/*
 * Resolves a variable name to the table of that name. It takes the TableDataSource the calculator
 * keeps under TableDataSource.KEY, and one shared instance serves every calculator.
 */
package com.fr.base;

import com.fr.data.TableDataSource;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * Resolves a name to that table of the calculator's table data source.
 */
public class TableDataNameSpace extends AbstractNameSpace {

    private static final TableDataNameSpace INSTANCE = new TableDataNameSpace();

    private TableDataNameSpace() {
    }

    public static TableDataNameSpace getInstance() {
        return INSTANCE;
    }

    public Object getVariable(Object key, CalculatorProvider calculator) {
        TableDataSource source = (TableDataSource) calculator.getAttribute(TableDataSource.KEY);
        // Gives null when the calculator holds no source, or when the source has no table of that
        // name.
        return source == null ? null : source.getTableData(key.toString());
    }
}
