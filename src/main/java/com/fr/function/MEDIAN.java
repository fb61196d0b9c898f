/*
 * Returns the median of the array given as the first argument. Each element is converted to a
 * double, the values are sorted, and the middle value or the mean of the two middle values is
 * taken.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.general.FArray;
import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;

import java.util.Arrays;

//实现一个查找中位数的方法
//注意类名必须与文件名相同，且大小写敏感
public class MEDIAN extends AbstractFunction {

    /**
     * 使用方式：MEDIAN($1)
     * Object[] args：具体取决于函数式所键入的内容，$1是args[0]
     */
    @Override
    public Object run(Object[] args) {
        FArray array;
        try {
            // A missing first argument or one that is not an FArray throws, and the catch turns it
            // into ERROR_VALUE.
            array = (FArray) args[0];
        } catch (Exception e) {
            return Primitive.ERROR_VALUE;
        }
        //基本起码的检查必须要有
        if (array == null || array.length() < 1) {
            return Primitive.ERROR_VALUE;
        }
        double[] data = new double[array.length()];
        int length = array.length();
        for (int i = 0; i < length; i++) {
            // Elements go through Utils.objectToNumber before becoming doubles.
            data[i] = Utils.objectToNumber(array.elementAt(i), false).doubleValue();
        }

        Arrays.sort(data);

        double median;

        // For an even count the two middle values are averaged: [4,1,3,2] sorts to [1,2,3,4],
        // giving (2+3)/2 = 2.5. For an odd count the middle value is used: [3,1,2] gives 2.
        if (data.length % 2 == 0) {
            median = (data[data.length / 2 - 1] + data[data.length / 2]) / 2;
        } else {
            median = data[data.length / 2];
        }

        return FunctionHelper.asNumber(median);
    }

    /**
     * 函数的详细描述
     */
    @Override
    public String getCN() {
        return "MEDIAN(array1): 返回数据系列的中值(与Excel的同名函数作用相同)。\n\n" +
                "示例:\n" +
                "MEDIAN([1,2,3])=2。\n";
    }

    /**
     * 函数的详细描述
     */
    @Override
    public String getEN() {
        return "MEDIAN(array1): Returns the median of given series.(the same with function in Excel)\n\n" +
                "Example:\n" +
                "MEDIAN([1,2,3]) the the median of this series is 2."+"\n";
    }
}
