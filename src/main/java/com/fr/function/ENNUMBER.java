/*
 * Text function that turns a BigDecimal argument into an English words string through
 * FunctionHelper.NumberToEnglish, ignoring arguments of any other type.
 */
package com.fr.function;

import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.math.BigDecimal;

public class ENNUMBER extends AbstractFunction {
    /**
     * Object[] args：函数所键入的参数
     * Object为结果
     */
    @Override
    public Object run(Object[] args) {

        // Stays empty when no argument is a BigDecimal, so such calls return "" rather than an
        // error.
        String result = "";
        /* 判断参数个数是否合法 */
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        /* 遍历所有参数，只处理BigDecimal参数，其他不处理 */
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof BigDecimal) {
                try {
                    result = FunctionHelper.NumberToEnglish((BigDecimal) arg);
                } catch (Exception e) {
                    result = "ERROR!";
                }
            }
        }
        return result;
    }

    /**
     * 返回函数类型
     */
    @Override
    public Function.Type getType() {
        return TEXT;
    }

    /**
     * 函数的详细描述
     */
    @Override
    public String getCN() {
        return "EENNUMBER(value)：将给定的BigDecimal类型的数字（100以内）取整后转化成英文金额的字符串。\n" +
                "示例：\n" +
                "ENNUMBER(23.49)等于TWENTY THREE。\n" +
                "注：若出现结果为空，需要将数字强制转换为BigDecimal类型，例如：ENNUMBER(TOBIGDECIMAL(80))";
    }

    /**
     * 函数的详细描述
     */
    @Override
    public String getEN() {
        return "Make a " +
                " given BigDemical type of digital convert into English string.";
    }
}
