package com.fr.data;

import com.fr.general.data.DataModel;
import com.fr.stable.script.CalculatorKey;

/**
 * The tables a report can use, by name.
 */
public interface TableDataSource {

    /**
     * The key under which a calculator holds its source; TableDataNameSpace reads it.
     */
    CalculatorKey KEY = CalculatorKey.createKey(TableDataSource.class.getName());

    /**
     * @return the table of that name, null when there is none
     */
    DataModel getTableData(String name);
}
