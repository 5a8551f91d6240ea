/*
 * Evaluates a boolean expression whose tokens are separated by spaces against a JSON text.
 * calculate splits the text into tokens, and generateReversePolish reorders them into postfix
 * using the precedence numbers in operatorMap. The postfix list is then run on a stack: each
 * operator resolves its two operands through getValueFromContext and combines them in operate.
 * Intermediate results are pushed back as the text true or false, so later operators treat them as
 * literals.
 */
package kd.wtc.wtes.business.model.util;

import com.alibaba.fastjson.JSONPath;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 解析类
 */
public class ParserUtil {
    //操作符
    private static Map<String, Integer> operatorMap = null;

    static {
        // A smaller number binds tighter: comparisons are 6, equality 7, and 11, or 12, contains
        // 14. Lookups lower-case the token, so AND and and are both operators.
        operatorMap = new HashMap<>();
        operatorMap.put("(", 1);
        operatorMap.put(")", 1);
        operatorMap.put(Op.AND.getOperator(), 11);
        operatorMap.put(Op.OR.getOperator(), 12);
        operatorMap.put(Op.EQ.getOperator(), 7);
        operatorMap.put("!=", 7);
        operatorMap.put(Op.GT.getOperator(), 6);
        operatorMap.put(Op.GE.getOperator(), 6);
        operatorMap.put(Op.LT.getOperator(), 6);
        operatorMap.put(Op.LE.getOperator(), 6);
        operatorMap.put(Op.CONTAINS.getOperator(), 14);
        operatorMap.put(Op.CONTAINS_NOT.getOperator(), 14);
    }

    enum Op {
        GT(">"), GE(">="), LT("<"), LE("<="), EQ("=="), NE("!="), AND("and"), OR("or"), CONTAINS("contains"), CONTAINS_NOT(
            "containsnot");

        private String operator;

        Op(String operator) {
            this.operator = operator;
        }

        public String getOperator() {
            return operator;
        }

        public static Op getByOperator(String operator) {
            if (operator == null || operator.length() == 0) {
                return null;
            }
            for (Op op : Op.values()) {
                if (op.getOperator().equalsIgnoreCase(operator)) {
                    return op;
                }
            }
            return null;
        }
    }

    /**
     * 获取有效的token，token之间用空格分开
     */
    private ArrayList<String> getTokens(String pattern) {
        // Operators must be separated by spaces, so "a>1" stays a single operand token; empty
        // pieces left by repeated spaces are dropped.
        String[] splitArr = pattern.split(" ");
        ArrayList<String> tokens = Lists.newArrayListWithExpectedSize(splitArr.length);
        for (String split : splitArr) {
            String trim = split.trim();
            if (trim == null || trim.length() == 0) {
                continue;
            }
            tokens.add(trim);
        }
        return tokens;
    }

    /**
     * 计算表达式结果
     */
    public boolean calculate(String pattern, String log) throws Exception {
        //临时栈
        Stack<String> stack = new Stack<>();
        //获取逆波兰式
        ArrayList<String> tokens = generateReversePolish(getTokens(pattern));
        // Operands are pushed unresolved. An operator pops the right operand first, then the left,
        // so an expression with too few operands ends in EmptyStackException.
        for (String token : tokens) {
            //if not operator
            if (!operatorMap.containsKey(token.toLowerCase())) {
                stack.push(token);
                continue;
            }

            String right = getValueFromContext(stack.pop(), log);
            String left = getValueFromContext(stack.pop(), log);

            if (left == null || right == null) {
                throw new Exception("explan existed null");
            }

            //calculate
            stack.push(String.valueOf(operate(left, right, token)));
        }
        // True only when exactly one value remains and it is the text true, ignoring case;
        // leftover operands make the result false.
        return (stack.size() == 1 && stack.pop().equalsIgnoreCase("true"));
    }

    /**
     * Text without "$" is a literal, "$" alone is the whole log, and text containing "$." is read
     * as a JSONPath from the log. Any other "$" form gives null, which makes calculate throw.
     */
    private String getValueFromContext(String variable, String log) {
        if (!variable.contains("$")) {
            return variable;
        }
        if (variable.equalsIgnoreCase("$")) {
            return log;
        }
        if (variable.contains("$.")) {
            return String.valueOf(JSONPath.read(log, variable));
        }
        return null;
    }

    /**
     * 转为逆波兰式
     */
    private ArrayList<String> generateReversePolish(ArrayList<String> tokens) throws Exception {
        //临时栈
        Stack<String> operatorStack = new Stack<>();
        // Serves as the output queue; toArray later lists it bottom to top, which is push order.
        Stack<String> numberStack = new Stack<>();

        for (String token : tokens) {
            if (!operatorMap.containsKey(token.toLowerCase())) {
                numberStack.push(token);
                continue;
            }
            //处理操作符
            if (operatorStack.empty()) {
                operatorStack.push(token);
                continue;
            }

            if (")".equals(token)) {
                String popToken = null;
                try {
                    // Moves operators to the output until the matching "(", which is discarded. A
                    // ")" with no "(" on the stack is reported as KDBizException.
                    while (!"(".equals(popToken = operatorStack.pop())) {
                        numberStack.push(popToken);
                    }
                } catch (EmptyStackException e) {
                    throw new KDBizException(e, new ErrorCode("", "invalid expression:  '"), new Object[0]);
                }

                continue;
            }

            String preOperator = operatorStack.peek();
            if ("(".equals(preOperator)) {
                operatorStack.push(token);
                continue;
            }
            // For "a > 1 and b < 2", "and" (11 > 6) moves ">" to the output, and "<" stacks above
            // "and", giving a 1 > b 2 < and. Because the test is strict, "a and b and c" becomes a
            // b c and and.
            while (!operatorStack.empty() && !"(".equals(operatorStack.peek())
                && operatorMap.get(token.toLowerCase()) > operatorMap.get(operatorStack.peek().toLowerCase())) {
                numberStack.push(operatorStack.pop());
            }
            operatorStack.push(token);
        }

        //空余栈处理
        while (!operatorStack.empty()) {
            numberStack.push(operatorStack.pop());
        }

        ArrayList<String> resArrayList = new ArrayList<String>();
        String[] array = numberStack.toArray(new String[]{});
        for (int i = 0; i < array.length; i++) {
            resArrayList.add(array[i]);
        }

        return resArrayList;
    }

    /**
     * Ordering operators parse both sides as Double, so non-numeric text throws
     * NumberFormatException. == compares texts exactly, so "8" and "8.0" differ. and/or accept
     * only the lowercase text true.
     */
    private boolean operate(String left, String right, String op) {
        Op operator = Op.getByOperator(op);
        if (operator == null) {
            return false;
        }
        Double leftNum = null;
        Double rightNum = null;
        switch (operator) {
            case GT:
                leftNum = Double.valueOf(left);
                rightNum = Double.valueOf(right);
                return leftNum > rightNum;
            case GE:
                leftNum = Double.valueOf(left);
                rightNum = Double.valueOf(right);
                return leftNum >= rightNum;
            case LT:
                leftNum = Double.valueOf(left);
                rightNum = Double.valueOf(right);
                return leftNum < rightNum;
            case LE:
                leftNum = Double.valueOf(left);
                rightNum = Double.valueOf(right);
                return leftNum <= rightNum;
            case EQ:
                return left.equals(right);
            case NE:
                return !left.equals(right);
            case AND:
                return "true".equals(left) && "true".equals(right);
            case OR:
                return "true".equals(left) || "true".equals(right);
            case CONTAINS:
                if (left == null || right == null) {
                    return false;
                }
                return left.contains(right);
            case CONTAINS_NOT:
                if (left == null || right == null) {
                    return false;
                }
                return !left.contains(right);
            default:
                break;
        }
        return false;
    }
}
