// Stand-in for the sibling module wtp's formula service (kd.wtc.wtp.business.formula.adapt): runs the formula texts of wtp_formulaset rows on the values the data providers hand in.
package kd.wtc.wtp.business.formula.adapt;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.formula.FormulaCalcUtils;
import kd.wtc.wtp.business.formula.adapt.provider.DataProvider;
import kd.wtc.wtp.business.formula.adapt.result.WTCCalResultDetailVO;
import kd.wtc.wtp.business.formula.adapt.result.WTCCalResultVO;

/**
 * A formula (row of wtp_formulaset: id, number, name, formula) is a text of statements separated by ";" or new lines,
 * each "CODE = expression" (a bare expression assigns to the row's "resultcode", else its number). Expressions:
 * numbers, 'text' / "text", true, false, null, + - * / %, comparisons (= == != <> < <= > >=), and / && , or / ||,
 * not / !, parentheses and functions IF(c,a,b), MIN, MAX, SUM, ABS, ROUND(x[,n]), CEIL/ROUNDUP, FLOOR/ROUNDDOWN/TRUNC,
 * ISNULL(x), NVL(x,d), DAYS(from,to). A variable is a code assigned earlier in the same call, else the value of the
 * data provider "scene$code" (an attendance item code "ATTITEM_<item bo id>" (FormulaCalcUtils) asks the "attItem"
 * provider with attItemId, "CONSTPARAM_<id>" the "constParam" provider); the provider gets the caller's context map.
 * Codes may also be written in brackets: [any code]. Results: by formula id, the assigned codes.
 */
public class FormulaService {
    private static final Pattern CONST_PARAM_CODE = Pattern.compile("(?i)^constparam[_.#$](\\d+)$");
    public static final String ENTITY = "wtp_formulaset";

    private final Map<Long, Formula> formulas = new ConcurrentHashMap<>();
    private volatile Map<String, DataProvider> dataProviderMap = new HashMap<>();
    private final List<Object> retrievalDimensions = new ArrayList<>();

    public void setDataProviderMap(Map<String, DataProvider> dataProviderMap) {
        this.dataProviderMap = dataProviderMap == null ? new HashMap<>() : dataProviderMap;
    }

    public synchronized void addRetrievalDimension(Collection<?> dimensions) {
        if (dimensions != null) {
            retrievalDimensions.addAll(dimensions);
        }
    }

    /** Loads and parses the formulas (a formula that does not parse fails when it is run). */
    public void addFormulaIds(Collection<Long> formulaIds) {
        if (formulaIds == null) {
            return;
        }
        List<Long> missing = new ArrayList<>();
        for (Long id : formulaIds) {
            if (id != null && !formulas.containsKey(id)) {
                missing.add(id);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        for (DynamicObject row : new HRBaseServiceHelper(ENTITY).loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", missing)})) {
            Formula f = new Formula();
            f.id = toLong(row.get("id"));
            f.number = str(row.get("number"));
            String resultCode = str(row.get("resultcode"));
            f.defaultTarget = resultCode == null || resultCode.isEmpty() ? f.number : resultCode;
            f.text = str(row.get("formula"));
            try {
                f.statements = new Parser(f.text == null ? "" : f.text, f.defaultTarget).parseStatements();
            } catch (RuntimeException e) {
                f.parseError = e;
            }
            formulas.put(f.id, f);
        }
    }

    /** Runs the formulas in order; each formula's result says whether it ran and what it assigned. */
    public Map<String, WTCCalResultDetailVO> invokeFormula(List<Long> formulaIds, Map<String, Object> contextMap, Long attFileBoId, LocalDate date) {
        addFormulaIds(formulaIds);
        Map<String, WTCCalResultDetailVO> res = new LinkedHashMap<>();
        if (formulaIds == null) {
            return res;
        }
        Env env = new Env(contextMap == null ? new HashMap<>() : contextMap, attFileBoId, date);
        for (Long id : formulaIds) {
            WTCCalResultDetailVO detail = new WTCCalResultDetailVO();
            res.put(String.valueOf(id), detail);
            Formula f = formulas.get(id);
            try {
                if (f == null) {
                    throw new IllegalStateException("formula " + id + " not found in " + ENTITY);
                }
                if (f.parseError != null) {
                    throw f.parseError;
                }
                for (Statement st : f.statements) {
                    Object value = st.expr.eval(env);
                    env.locals.put(st.target, value);
                    detail.getSumResultMap().put(st.target, new WTCCalResultVO(st.target, value));
                }
            } catch (RuntimeException e) {
                detail.setSuccess(false);
                detail.setErrorMsg((f == null ? String.valueOf(id) : f.number) + ": " + e.getMessage());
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                detail.setErrorTraceInfo(sw.toString());
            }
        }
        return res;
    }

    /** The attendance items (bo ids) each formula reads. */
    public Map<Long, Set<Long>> getUsedAttItemId(List<Long> formulaIds) {
        addFormulaIds(formulaIds);
        Map<Long, Set<Long>> res = new LinkedHashMap<>();
        for (Long id : formulaIds) {
            Set<Long> items = new LinkedHashSet<>();
            Formula f = formulas.get(id);
            if (f != null && f.statements != null) {
                for (Statement st : f.statements) {
                    for (String var : st.variables) {
                        Long item = attItemId(var);
                        if (item != null) {
                            items.add(item);
                        }
                    }
                }
            }
            res.put(id, items);
        }
        return res;
    }

    /** Attendance item (bo id) assigned by a formula -> that formula. */
    public Map<Long, Long> getResultAttItemId2FormulaIdMap(List<Long> formulaIds) {
        addFormulaIds(formulaIds);
        Map<Long, Long> res = new LinkedHashMap<>();
        for (Long id : formulaIds) {
            Formula f = formulas.get(id);
            if (f != null && f.statements != null) {
                for (Statement st : f.statements) {
                    Long item = attItemId(st.target);
                    if (item != null) {
                        res.put(item, id);
                    }
                }
            }
        }
        return res;
    }

    private static Long attItemId(String code) {
        return FormulaCalcUtils.getAttItemBoIdByCode(code);
    }

    // ================================================================ evaluation

    private final class Env {
        final Map<String, Object> context;
        final Map<String, Object> locals = new HashMap<>();
        final String scene;
        final Long attFileBoId;
        final LocalDate date;

        Env(Map<String, Object> context, Long attFileBoId, LocalDate date) {
            this.context = context;
            Object sc = context.get("sceneCode");
            this.scene = sc == null ? null : sc.toString();
            this.attFileBoId = attFileBoId;
            this.date = date;
        }

        Object variable(String name) {
            if (locals.containsKey(name)) {
                return locals.get(name);
            }
            Map<String, Object> params = new HashMap<>(context);
            params.put("attFileBoId", attFileBoId);
            params.put("date", date);
            String providerKey = name;
            Long item = attItemId(name);
            Matcher constParam = CONST_PARAM_CODE.matcher(name);
            if (item != null) {
                providerKey = "attItem";
                params.put("attItemId", item);
            } else if (constParam.matches()) {
                providerKey = "constParam";
                params.put("constParam", Long.valueOf(constParam.group(1)));
            }
            DataProvider provider = dataProviderMap.get(scene + "$" + providerKey);
            if (provider == null) {
                provider = dataProviderMap.get(providerKey);
            }
            if (provider == null) {
                throw new IllegalArgumentException("变量“" + name + "”没有取数来源。");
            }
            Object value = provider.getDataCustom(params);
            return normalize(value);
        }
    }

    private interface Node {
        Object eval(Env env);
    }

    private static final class Statement {
        String target;
        Node expr;
        Set<String> variables = new LinkedHashSet<>();
    }

    private static final class Formula {
        long id;
        String number;
        String defaultTarget;
        String text;
        List<Statement> statements;
        RuntimeException parseError;
    }

    // ================================================================ parsing

    private static final class Tok {
        final char kind; // n number, s string, i identifier, o operator, e end
        final String text;

        Tok(char kind, String text) {
            this.kind = kind;
            this.text = text;
        }

        boolean is(String s) {
            return kind == 'o' && text.equals(s) || kind == 'i' && text.equalsIgnoreCase(s);
        }
    }

    private static final class Parser {
        private final List<Tok> toks = new ArrayList<>();
        private final String defaultTarget;
        private int pos;
        private Statement current;

        Parser(String text, String defaultTarget) {
            this.defaultTarget = defaultTarget;
            tokenize(text);
        }

        private static boolean identStart(char c) {
            return Character.isLetter(c) || c == '_' || c == '$';
        }

        private void tokenize(String s) {
            int i = 0;
            int depth = 0;
            while (i < s.length()) {
                char c = s.charAt(i);
                if (c == '\n' || c == ';') {
                    if (depth == 0) {
                        toks.add(new Tok('o', ";"));
                    }
                    i++;
                } else if (Character.isWhitespace(c)) {
                    i++;
                } else if (Character.isDigit(c) || c == '.' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1))) {
                    int j = i;
                    while (j < s.length() && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.')) {
                        j++;
                    }
                    toks.add(new Tok('n', s.substring(i, j)));
                    i = j;
                } else if (c == '\'' || c == '"') {
                    int j = s.indexOf(c, i + 1);
                    if (j < 0) {
                        throw new IllegalArgumentException("unclosed text at " + i);
                    }
                    toks.add(new Tok('s', s.substring(i + 1, j)));
                    i = j + 1;
                } else if (identStart(c)) {
                    int j = i;
                    while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_' || s.charAt(j) == '$' || s.charAt(j) == '.' || s.charAt(j) == '#')) {
                        j++;
                    }
                    toks.add(new Tok('i', s.substring(i, j)));
                    i = j;
                } else if (c == '[') {
                    int j = s.indexOf(']', i + 1);
                    if (j < 0) {
                        throw new IllegalArgumentException("unclosed [ at " + i);
                    }
                    toks.add(new Tok('i', s.substring(i + 1, j).trim()));
                    i = j + 1;
                } else {
                    String two = i + 1 < s.length() ? s.substring(i, i + 2) : "";
                    if (two.equals("==") || two.equals("!=") || two.equals("<>") || two.equals("<=") || two.equals(">=")
                            || two.equals("&&") || two.equals("||")) {
                        toks.add(new Tok('o', two));
                        i += 2;
                    } else if ("+-*/%()<>=!,".indexOf(c) >= 0) {
                        if (c == '(') {
                            depth++;
                        } else if (c == ')') {
                            depth--;
                        }
                        toks.add(new Tok('o', String.valueOf(c)));
                        i++;
                    } else {
                        throw new IllegalArgumentException("unexpected character '" + c + "' at " + i);
                    }
                }
            }
            toks.add(new Tok('e', ""));
        }

        private Tok peek() {
            return toks.get(pos);
        }

        private Tok next() {
            return toks.get(pos++);
        }

        private void expect(String s) {
            Tok t = next();
            if (!t.is(s)) {
                throw new IllegalArgumentException("expected '" + s + "' but found '" + t.text + "'");
            }
        }

        List<Statement> parseStatements() {
            List<Statement> res = new ArrayList<>();
            while (peek().kind != 'e') {
                if (peek().is(";")) {
                    next();
                    continue;
                }
                current = new Statement();
                if (peek().kind == 'i' && toks.get(pos + 1).is("=")) {
                    current.target = next().text;
                    next();
                } else {
                    current.target = defaultTarget;
                }
                current.expr = parseOr();
                if (!peek().is(";") && peek().kind != 'e') {
                    throw new IllegalArgumentException("unexpected '" + peek().text + "'");
                }
                res.add(current);
            }
            return res;
        }

        private Node parseOr() {
            Node left = parseAnd();
            while (peek().is("||") || peek().is("or")) {
                next();
                Node l = left;
                Node r = parseAnd();
                left = env -> truth(l.eval(env)) || truth(r.eval(env));
            }
            return left;
        }

        private Node parseAnd() {
            Node left = parseNot();
            while (peek().is("&&") || peek().is("and")) {
                next();
                Node l = left;
                Node r = parseNot();
                left = env -> truth(l.eval(env)) && truth(r.eval(env));
            }
            return left;
        }

        private Node parseNot() {
            if (peek().is("!") || peek().is("not")) {
                next();
                Node inner = parseNot();
                return env -> !truth(inner.eval(env));
            }
            return parseCompare();
        }

        private Node parseCompare() {
            Node left = parseAdd();
            Tok t = peek();
            if (t.kind == 'o' && ("=".equals(t.text) || "==".equals(t.text) || "!=".equals(t.text) || "<>".equals(t.text)
                    || "<".equals(t.text) || "<=".equals(t.text) || ">".equals(t.text) || ">=".equals(t.text))) {
                next();
                String op = t.text;
                Node l = left;
                Node r = parseAdd();
                return env -> compareOp(op, l.eval(env), r.eval(env));
            }
            return left;
        }

        private Node parseAdd() {
            Node left = parseMul();
            while (peek().is("+") || peek().is("-")) {
                boolean plus = next().text.equals("+");
                Node l = left;
                Node r = parseMul();
                left = env -> {
                    Object a = l.eval(env);
                    Object b = r.eval(env);
                    if (plus && (a instanceof String || b instanceof String)) {
                        return (a == null ? "" : a.toString()) + (b == null ? "" : b.toString());
                    }
                    return plus ? num(a).add(num(b)) : num(a).subtract(num(b));
                };
            }
            return left;
        }

        private Node parseMul() {
            Node left = parseUnary();
            while (peek().is("*") || peek().is("/") || peek().is("%")) {
                String op = next().text;
                Node l = left;
                Node r = parseUnary();
                left = env -> {
                    BigDecimal a = num(l.eval(env));
                    BigDecimal b = num(r.eval(env));
                    if ("*".equals(op)) {
                        return a.multiply(b);
                    }
                    if (b.signum() == 0) {
                        throw new ArithmeticException("除数为零。");
                    }
                    return "/".equals(op) ? a.divide(b, 10, RoundingMode.HALF_UP).stripTrailingZeros() : a.remainder(b);
                };
            }
            return left;
        }

        private Node parseUnary() {
            if (peek().is("-")) {
                next();
                Node inner = parseUnary();
                return env -> num(inner.eval(env)).negate();
            }
            if (peek().is("+")) {
                next();
                return parseUnary();
            }
            return parsePrimary();
        }

        private Node parsePrimary() {
            Tok t = next();
            switch (t.kind) {
                case 'n': {
                    BigDecimal v = new BigDecimal(t.text);
                    return env -> v;
                }
                case 's': {
                    String v = t.text;
                    return env -> v;
                }
                case 'i': {
                    String name = t.text;
                    if (name.equalsIgnoreCase("true")) {
                        return env -> Boolean.TRUE;
                    }
                    if (name.equalsIgnoreCase("false")) {
                        return env -> Boolean.FALSE;
                    }
                    if (name.equalsIgnoreCase("null")) {
                        return env -> null;
                    }
                    if (peek().is("(")) {
                        next();
                        List<Node> args = new ArrayList<>();
                        if (!peek().is(")")) {
                            args.add(parseOr());
                            while (peek().is(",")) {
                                next();
                                args.add(parseOr());
                            }
                        }
                        expect(")");
                        return function(name.toUpperCase(Locale.ROOT), args);
                    }
                    current.variables.add(name);
                    return env -> env.variable(name);
                }
                default:
                    if (t.is("(")) {
                        Node inner = parseOr();
                        expect(")");
                        return inner;
                    }
                    throw new IllegalArgumentException("unexpected '" + t.text + "'");
            }
        }

        private Node function(String name, List<Node> args) {
            switch (name) {
                case "IF":
                case "IIF":
                    arity(name, args, 3);
                    return env -> truth(args.get(0).eval(env)) ? args.get(1).eval(env) : args.get(2).eval(env);
                case "MIN":
                case "MAX":
                case "SUM":
                    return env -> {
                        BigDecimal acc = null;
                        for (Node a : args) {
                            BigDecimal v = num(a.eval(env));
                            acc = acc == null ? v : "SUM".equals(name) ? acc.add(v) : "MIN".equals(name) ? acc.min(v) : acc.max(v);
                        }
                        return acc == null ? BigDecimal.ZERO : acc;
                    };
                case "ABS":
                    arity(name, args, 1);
                    return env -> num(args.get(0).eval(env)).abs();
                case "ROUND":
                case "CEIL":
                case "CEILING":
                case "ROUNDUP":
                case "FLOOR":
                case "ROUNDDOWN":
                case "TRUNC": {
                    RoundingMode mode = "ROUND".equals(name) ? RoundingMode.HALF_UP
                            : name.startsWith("CEIL") || "ROUNDUP".equals(name) ? RoundingMode.CEILING
                            : "TRUNC".equals(name) || "ROUNDDOWN".equals(name) ? RoundingMode.DOWN : RoundingMode.FLOOR;
                    return env -> {
                        int scale = args.size() > 1 ? num(args.get(1).eval(env)).intValue() : 0;
                        return num(args.get(0).eval(env)).setScale(scale, mode);
                    };
                }
                case "ISNULL":
                    arity(name, args, 1);
                    return env -> {
                        Object v = args.get(0).eval(env);
                        return v == null || v instanceof String && ((String) v).isEmpty();
                    };
                case "NVL":
                case "IFNULL":
                    arity(name, args, 2);
                    return env -> {
                        Object v = args.get(0).eval(env);
                        return v != null ? v : args.get(1).eval(env);
                    };
                case "DAYS":
                    arity(name, args, 2);
                    return env -> BigDecimal.valueOf(ChronoUnit.DAYS.between(day(args.get(0).eval(env)), day(args.get(1).eval(env))));
                case "AND":
                    return env -> {
                        for (Node a : args) {
                            if (!truth(a.eval(env))) {
                                return false;
                            }
                        }
                        return true;
                    };
                case "OR":
                    return env -> {
                        for (Node a : args) {
                            if (truth(a.eval(env))) {
                                return true;
                            }
                        }
                        return false;
                    };
                case "NOT":
                    arity(name, args, 1);
                    return env -> !truth(args.get(0).eval(env));
                default:
                    throw new IllegalArgumentException("unknown function " + name);
            }
        }

        private static void arity(String name, List<Node> args, int n) {
            if (args.size() != n) {
                throw new IllegalArgumentException(name + " takes " + n + " arguments");
            }
        }
    }

    // ================================================================ values

    static Object normalize(Object v) {
        if (v instanceof BigDecimal || v == null || v instanceof String || v instanceof Boolean || v instanceof Date) {
            return v;
        }
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof LocalDate) {
            return Date.from(((LocalDate) v).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        return v;
    }

    static BigDecimal num(Object v) {
        v = normalize(v);
        if (v == null) {
            return BigDecimal.ZERO;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof Date) {
            return BigDecimal.valueOf(((Date) v).getTime());
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("“" + s + "”不是数值。");
        }
    }

    static boolean truth(Object v) {
        v = normalize(v);
        if (v == null) {
            return false;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).signum() != 0;
        }
        if (v instanceof String) {
            return !((String) v).isEmpty() && !"false".equalsIgnoreCase((String) v) && !"0".equals(v);
        }
        return true;
    }

    static Object compareOp(String op, Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        int c;
        if (a == null || b == null) {
            boolean eq = a == b || (a == null ? isEmpty(b) : isEmpty(a));
            if ("=".equals(op) || "==".equals(op)) {
                return eq;
            }
            if ("!=".equals(op) || "<>".equals(op)) {
                return !eq;
            }
            return false;
        }
        if (a instanceof BigDecimal || b instanceof BigDecimal) {
            c = num(a).compareTo(num(b));
        } else if (a instanceof Date && b instanceof Date) {
            c = ((Date) a).compareTo((Date) b);
        } else if (a instanceof Boolean && b instanceof Boolean) {
            c = Boolean.compare((Boolean) a, (Boolean) b);
        } else {
            c = a.toString().compareTo(b.toString());
        }
        switch (op) {
            case "<":
                return c < 0;
            case "<=":
                return c <= 0;
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            case "!=":
            case "<>":
                return c != 0;
            default:
                return c == 0;
        }
    }

    private static boolean isEmpty(Object v) {
        return v instanceof String && ((String) v).isEmpty();
    }

    static LocalDate day(Object v) {
        v = normalize(v);
        if (v instanceof Date) {
            return java.time.Instant.ofEpochMilli(((Date) v).getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
        }
        if (v instanceof String) {
            return LocalDate.parse(((String) v).trim().substring(0, 10));
        }
        throw new IllegalArgumentException("“" + v + "”不是日期。");
    }

    private static long toLong(Object v) {
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null ? 0L : Long.parseLong(v.toString().trim());
    }

    private static String str(Object v) {
        return v == null ? null : v.toString();
    }
}
