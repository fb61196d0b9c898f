/*
 * Sums all arguments and recurses into FArrays. Integer-typed values are kept in a long until
 * another type appears, and from then on a BigDecimal total is used. Booleans count as 1 or 0,
 * other values are parsed from their text, and nulls, blank or unparseable values add nothing. The
 * result is a long-based number, or a Double when the total has a fraction.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.general.FArray;
import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.script.Function;

import java.math.BigDecimal;

/**
 * 求和函数
 **/
public class SUM extends AbstractFunction {

    // 整数类型先用long累加，遇到其它类型后改用BigDecimal累加。
    public Object run(Object[] vals) {
        if (vals.length < 1) {
            return Primitive.ERROR_NAME;
        }
        // value stays null while only Integer, Long, Short or Byte values have been seen.
        BigDecimal value = null;
        long value_Long = 0L;
        for (int i = 0; i < vals.length; i++) {
            if (vals[i] == null) {
                continue;
            }
            if (value == null) {
                if(vals[i] instanceof Integer || vals[i] instanceof Long || vals[i] instanceof Short || vals[i] instanceof Byte) {
                    value_Long += ((Number)vals[i]).longValue();
                } else {
                    // Switching carries the long total into the BigDecimal: 3 and 4 give 7, then
                    // 1.5 gives 8.5. Later integers are added through parseObject.
                    value = new BigDecimal(String.valueOf(value_Long)).add(parseObject(vals[i]));
                }
            } else {
                value = value.add(parseObject(vals[i]));
            }
        }

        // Only integer types, or only nulls, were seen; all nulls return 0.
        if (value == null) {
            return FunctionHelper.asNumber(value_Long);
        }

        // A fractional total is returned as a Double, so 8.5 stays 8.5, while 9.0 becomes the
        // whole number 9.
        double sumVal = value.doubleValue();
        if (sumVal != (int) sumVal) {
            return new Double(value.doubleValue());
        }

        return FunctionHelper.asNumber((long) sumVal);
    }

    /**
     * 转换cell中的数据
     *
     * @param val cell中的内容
     * @return cell中的内容，转成BigDecimal之后
     */
    protected BigDecimal parseObject(Object val) {
        // Number is tested first, so BigDecimal values also pass through parseNumber.
        if (val instanceof Number) {
            return parseNumber(val);
        } else if (val instanceof Boolean) {
            return new BigDecimal(((Boolean) val).booleanValue() ? "1" : "0");
        } else if (val instanceof FArray) {
            return parseFArray((FArray) val);
        } else if (val instanceof BigDecimal) {
            return (BigDecimal) val;
        } else if (val != null){
            // 非数字字符，其它类型均按字符串处理，并计算
            return getBigDecimal(val);
        }

        // Only null reaches here, and it counts as zero.
        return new BigDecimal("0");
    }


    /*
     * 这个主要处理Farray的数据
     */
    private BigDecimal parseFArray(FArray array) {
        // Uses the same long-then-BigDecimal scheme as run; nested arrays recurse through
        // parseObject.
        BigDecimal value = null;
        long value_Long = 0L;
        int length = array.length();
        for (int i = 0; i < length; i++) {
            Object dataI = array.elementAt(i);
            if (dataI == null) {
                continue;
            }
            if (value == null) {
                if(dataI instanceof Integer || dataI instanceof Long || dataI instanceof Short || dataI instanceof Byte) {
                    value_Long += ((Number)dataI).longValue();
                } else {
                    value = new BigDecimal(String.valueOf(value_Long)).add(parseObject(dataI));
                }
            } else {
                value = value.add(parseObject(dataI));
            }
        }

        if (value == null) {
            return new BigDecimal(String.valueOf(value_Long));
        }

        return value;
    }

    private BigDecimal parseNumber(Object object) {
        // String.valueOf keeps a Double's short decimal form, so 0.1 becomes 0.1 rather than its
        // binary expansion. If parsing fails, the text from Utils.objectToString is tried, and
        // zero is used if that also fails.
        if (object instanceof Double) { //对于double的处理
            try {
                return new BigDecimal(String.valueOf(object));
            } catch (Exception e) {
            }
        }
        String value = Utils.objectToString(object);
        try {
            return new BigDecimal(value);
        } catch (Exception e) {
        }
        return BigDecimal.ZERO;
    }

    /*
     * 剩余的对象全部处理
     */
    private BigDecimal getBigDecimal(Object object) {
        // Blank text counts as 0, "70" as 70, and text that doesn't parse, such as "abc", as 0.
        String value = object.toString();
        if (StringUtils.isNotBlank(value)) {
            try {
                return new BigDecimal(value);
            } catch (Exception e) {
            }
        }
        return new BigDecimal("0");
    }

    /**
     * 返回函数类型
     *
     * @return 函数类型
     */
    public Type getType() {
        return Function.MATH;
    }

    /**
     * 函数中文名及简介
     *
     * @return 函数简介
     */
    public String getCN() {
        return "SUM(number1,number2,…): 求一个指定单元格区域中所有数字之和。\n" +
                "Number1,number2,…:1到30个参数或指定单元格区域中所有数字。\n" +
                "备注:\n" +
                "    函数将直接键入参数中的数值、逻辑值及文本表达式计算在内。\n" +
                "    若参数是数组或引用，则只有数组或单元格引用中的数值进行计算。\n" +
                "示例:\n" +
                "SUM(70,80)等于150。\n" +
                "SUM(\"70\",80,TRUE)等于151，逻辑值“TRUE”作为1来计算；“FALSE”作为0计算；文本“70”作为70来计算。";
    }

    /**
     * 函数英文名及简介
     *
     * @return 函数简介
     */
    public String getEN() {
        return "SUM(number1,number2,…): Adds all the numbers in a range of cells.\n" +
                "Number1, number2, ...    are 1 to 30 arguments for which you want the total value or sum.\n\n" +

                "Remarks:\n" +
                "1. Numbers, logical values, and text representations of numbers that you type directly into the list of arguments are counted. See the first and second examples following. \n" +
                "2. If an argument is an array or reference, only numbers in that array or reference are counted. Empty cells, logical values, text, or error values in the array or reference are ignored. See the third example following. \n\n" +

                "Example:\n" +
                "   SUM(70,80)=150.\n" +
                "   SUM(\"70\",80,TRUE)=151, TRUE is calculated as 1, FALSE for 0, String \"70\" fo 70.";

    }


}
