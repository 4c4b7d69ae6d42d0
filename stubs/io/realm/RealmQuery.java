/* Stand-in for Realm Java (io.realm), whose native library cannot run on the JVM: records are kept in memory per
 * RealmConfiguration (directory + file name) and saved to that file (Java serialization) on each commit. */
package io.realm;

import java.util.*;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * A query over the records of one class. Field names may be paths through links and lists ("planner._id"); a
 * condition on a path through a list holds when it holds for any element.
 */
public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final Supplier<List<E>> source;
    private final Deque<Group> groups = new ArrayDeque<>();
    private boolean negateNext;
    private final List<String> sortFields = new ArrayList<>();
    private final List<Sort> sortOrders = new ArrayList<>();
    private final List<String> distinctFields = new ArrayList<>();
    private long limit = -1;
    private RealmStore store;

    RealmQuery(Realm realm, Class<E> clazz, Supplier<List<E>> source) {
        this.realm = realm;
        this.clazz = clazz;
        this.source = source;
        groups.push(new Group(false));
        this.store = realm == null ? null : realm.store;
    }

    RealmQuery<E> withStore(RealmStore store) {
        this.store = store;
        return this;
    }

    private static final class Group {
        final boolean negated;
        final List<List<Predicate<Object>>> anyOf = new ArrayList<>();

        Group(boolean negated) {
            this.negated = negated;
            anyOf.add(new ArrayList<>());
        }

        boolean test(Object o) {
            for (List<Predicate<Object>> all : anyOf) {
                boolean ok = true;
                for (Predicate<Object> p : all) if (!p.test(o)) { ok = false; break; }
                if (ok) return true;
            }
            return false;
        }
    }

    private RealmQuery<E> add(Predicate<Object> p) {
        if (negateNext) {
            p = p.negate();
            negateNext = false;
        }
        List<List<Predicate<Object>>> anyOf = groups.peek().anyOf;
        anyOf.get(anyOf.size() - 1).add(p);
        return this;
    }

    /** Values reached from o along the path; lists on the way are spread out. */
    static List<Object> values(Object o, String path, boolean spreadLeaf) {
        List<Object> current = Collections.singletonList(o);
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            boolean last = i == parts.length - 1;
            List<Object> next = new ArrayList<>();
            for (Object c : current) {
                if (c == null) {
                    next.add(null);
                    continue;
                }
                Object v = c instanceof DynamicRealmObject ? ((DynamicRealmObject) c).raw(parts[i])
                        : RealmStore.get(RealmStore.info(c.getClass()).field(parts[i]), c);
                if (v instanceof List && (!last || spreadLeaf)) next.addAll((List<?>) v);
                else next.add(v);
            }
            current = next;
        }
        return current;
    }

    /**
     * A field along the path is looked up only when the query runs, and then per record, so an
     * unknown field name throws IllegalArgumentException only once the results are read, and never
     * when the class has no records; Realm throws as soon as the condition is added.
     */
    private RealmQuery<E> anyValue(String field, Predicate<Object> test) {
        return add(o -> {
            for (Object v : values(o, field, true)) if (test.test(v)) return true;
            return false;
        });
    }

    static boolean same(Object a, Object b, Case casing) {
        if (a == null || b == null) return a == b;
        if (a instanceof Number && b instanceof Number) return compare(a, b) == 0;
        // Case folding here uses equalsIgnoreCase, and text() below uses toLowerCase(Locale.ROOT),
        // so it reaches beyond Latin-1; Realm documents case-insensitive matching for Latin-1
        // characters only.
        if (casing == Case.INSENSITIVE && a instanceof String && b instanceof String) return ((String) a).equalsIgnoreCase((String) b);
        return a.equals(b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            boolean whole = !(a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float);
            return whole ? Long.compare(((Number) a).longValue(), ((Number) b).longValue())
                    : Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) return ((Comparable) a).compareTo(b);
        throw new IllegalArgumentException("Cannot compare " + a + " with " + b);
    }

    // ---- conditions ----

    private RealmQuery<E> eq(String field, Object value, Case casing) { return anyValue(field, v -> same(v, value, casing)); }

    public RealmQuery<E> equalTo(String field, String value) { return eq(field, value, Case.SENSITIVE); }

    public RealmQuery<E> equalTo(String field, String value, Case casing) { return eq(field, value, casing); }

    public RealmQuery<E> equalTo(String field, Integer value) { return eq(field, value, Case.SENSITIVE); }

    public RealmQuery<E> equalTo(String field, Long value) { return eq(field, value, Case.SENSITIVE); }

    public RealmQuery<E> equalTo(String field, Double value) { return eq(field, value, Case.SENSITIVE); }

    public RealmQuery<E> equalTo(String field, Boolean value) { return eq(field, value, Case.SENSITIVE); }

    public RealmQuery<E> equalTo(String field, Date value) { return eq(field, value, Case.SENSITIVE); }

    public RealmQuery<E> notEqualTo(String field, String value) { return not().equalTo(field, value); }

    public RealmQuery<E> notEqualTo(String field, Integer value) { return not().equalTo(field, value); }

    public RealmQuery<E> notEqualTo(String field, Long value) { return not().equalTo(field, value); }

    public RealmQuery<E> notEqualTo(String field, Boolean value) { return not().equalTo(field, value); }

    private RealmQuery<E> oneOf(String field, Object[] values, Case casing) {
        if (values == null || values.length == 0) throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        return anyValue(field, v -> {
            for (Object x : values) if (same(v, x, casing)) return true;
            return false;
        });
    }

    public RealmQuery<E> in(String field, String[] values) { return oneOf(field, values, Case.SENSITIVE); }

    public RealmQuery<E> in(String field, String[] values, Case casing) { return oneOf(field, values, casing); }

    public RealmQuery<E> in(String field, Integer[] values) { return oneOf(field, values, Case.SENSITIVE); }

    public RealmQuery<E> in(String field, Long[] values) { return oneOf(field, values, Case.SENSITIVE); }

    private RealmQuery<E> cmp(String field, Object value, Predicate<Integer> holds) {
        return anyValue(field, v -> v != null && holds.test(compare(v, value)));
    }

    public RealmQuery<E> greaterThan(String field, long value) { return cmp(field, value, c -> c > 0); }

    public RealmQuery<E> greaterThan(String field, double value) { return cmp(field, value, c -> c > 0); }

    public RealmQuery<E> greaterThan(String field, Date value) { return cmp(field, value, c -> c > 0); }

    public RealmQuery<E> greaterThanOrEqualTo(String field, long value) { return cmp(field, value, c -> c >= 0); }

    public RealmQuery<E> greaterThanOrEqualTo(String field, double value) { return cmp(field, value, c -> c >= 0); }

    public RealmQuery<E> greaterThanOrEqualTo(String field, Date value) { return cmp(field, value, c -> c >= 0); }

    public RealmQuery<E> lessThan(String field, long value) { return cmp(field, value, c -> c < 0); }

    public RealmQuery<E> lessThan(String field, double value) { return cmp(field, value, c -> c < 0); }

    public RealmQuery<E> lessThan(String field, Date value) { return cmp(field, value, c -> c < 0); }

    public RealmQuery<E> lessThanOrEqualTo(String field, long value) { return cmp(field, value, c -> c <= 0); }

    public RealmQuery<E> lessThanOrEqualTo(String field, double value) { return cmp(field, value, c -> c <= 0); }

    public RealmQuery<E> lessThanOrEqualTo(String field, Date value) { return cmp(field, value, c -> c <= 0); }

    public RealmQuery<E> between(String field, long from, long to) { return cmp(field, from, c -> c >= 0).cmp(field, to, c -> c <= 0); }

    public RealmQuery<E> between(String field, double from, double to) { return cmp(field, from, c -> c >= 0).cmp(field, to, c -> c <= 0); }

    public RealmQuery<E> between(String field, Date from, Date to) { return cmp(field, from, c -> c >= 0).cmp(field, to, c -> c <= 0); }

    public RealmQuery<E> isNull(String field) {
        return add(o -> values(o, field, false).contains(null));
    }

    public RealmQuery<E> isNotNull(String field) { return not().isNull(field); }

    public RealmQuery<E> isEmpty(String field) {
        return add(o -> {
            for (Object v : values(o, field, false)) {
                if (v == null || "".equals(v) || (v instanceof Collection && ((Collection<?>) v).isEmpty())) return true;
            }
            return false;
        });
    }

    public RealmQuery<E> isNotEmpty(String field) { return not().isEmpty(field); }

    private RealmQuery<E> text(String field, String value, Case casing, java.util.function.BiPredicate<String, String> test) {
        return anyValue(field, v -> v instanceof String && (casing == Case.INSENSITIVE
                ? test.test(((String) v).toLowerCase(Locale.ROOT), value.toLowerCase(Locale.ROOT))
                : test.test((String) v, value)));
    }

    public RealmQuery<E> contains(String field, String value) { return contains(field, value, Case.SENSITIVE); }

    public RealmQuery<E> contains(String field, String value, Case casing) { return text(field, value, casing, String::contains); }

    public RealmQuery<E> beginsWith(String field, String value) { return beginsWith(field, value, Case.SENSITIVE); }

    public RealmQuery<E> beginsWith(String field, String value, Case casing) { return text(field, value, casing, String::startsWith); }

    public RealmQuery<E> endsWith(String field, String value) { return text(field, value, Case.SENSITIVE, String::endsWith); }

    // ---- grouping ----

    public RealmQuery<E> or() {
        groups.peek().anyOf.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> and() { return this; }

    public RealmQuery<E> not() {
        negateNext = !negateNext;
        return this;
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group(negateNext));
        negateNext = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) throw new IllegalStateException("endGroup() without beginGroup()");
        Group g = groups.pop();
        Predicate<Object> p = g::test;
        return add(g.negated ? p.negate() : p);
    }

    // ---- order ----

    public RealmQuery<E> sort(String field) { return sort(field, Sort.ASCENDING); }

    public RealmQuery<E> sort(String field, Sort order) {
        sortFields.add(field);
        sortOrders.add(order);
        return this;
    }

    public RealmQuery<E> sort(String field1, Sort order1, String field2, Sort order2) {
        return sort(field1, order1).sort(field2, order2);
    }

    public RealmQuery<E> sort(String[] fields, Sort[] orders) {
        for (int i = 0; i < fields.length; i++) sort(fields[i], orders[i]);
        return this;
    }

    public RealmQuery<E> distinct(String field, String... more) {
        distinctFields.add(field);
        distinctFields.addAll(Arrays.asList(more));
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        if (limit < 1) throw new IllegalArgumentException("Only positive numbers above 0 are allowed.");
        this.limit = limit;
        return this;
    }

    // ---- running ----

    private List<E> run() {
        if (groups.size() != 1) throw new IllegalStateException("Missing endGroup()");
        Group root = groups.peek();
        List<E> out = new ArrayList<>();
        for (E e : source.get()) if (root.test(e)) out.add(e);
        if (!sortFields.isEmpty()) {
            Comparator<E> order = null;
            for (int i = 0; i < sortFields.size(); i++) {
                String field = sortFields.get(i);
                Comparator<E> c = (a, b) -> {
                    Object x = values(a, field, false).get(0), y = values(b, field, false).get(0);
                    if (x == null || y == null) return x == y ? 0 : (x == null ? -1 : 1);
                    return compare(x, y);
                };
                if (sortOrders.get(i) == Sort.DESCENDING) c = c.reversed();
                order = order == null ? c : order.thenComparing(c);
            }
            out.sort(order);
        }
        if (!distinctFields.isEmpty()) {
            Set<List<Object>> seen = new HashSet<>();
            out.removeIf(e -> {
                List<Object> key = new ArrayList<>();
                for (String f : distinctFields) key.add(values(e, f, false).get(0));
                return !seen.add(key);
            });
        }
        if (limit > 0 && out.size() > limit) out = new ArrayList<>(out.subList(0, (int) limit));
        return out;
    }

    public RealmResults<E> findAll() { return new RealmResults<>(store, realm, this::run); }

    /** The query runs when its result is first read; the result counts as loaded at once. */
    public RealmResults<E> findAllAsync() { return findAll(); }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() { return run().size(); }

    private List<Number> numbers(String field) {
        List<Number> out = new ArrayList<>();
        for (E e : run()) for (Object v : values(e, field, true)) if (v instanceof Number) out.add((Number) v);
        return out;
    }

    public Number max(String field) {
        Number best = null;
        for (Number n : numbers(field)) if (best == null || compare(n, best) > 0) best = n;
        return best;
    }

    public Number min(String field) {
        Number best = null;
        for (Number n : numbers(field)) if (best == null || compare(n, best) < 0) best = n;
        return best;
    }

    public Number sum(String field) {
        double sum = 0;
        boolean whole = true;
        for (Number n : numbers(field)) {
            sum += n.doubleValue();
            whole &= !(n instanceof Double || n instanceof Float);
        }
        return whole ? (Number) (long) sum : (Number) sum;
    }

    public double average(String field) {
        List<Number> all = numbers(field);
        if (all.isEmpty()) return 0;
        double sum = 0;
        for (Number n : all) sum += n.doubleValue();
        return sum / all.size();
    }

    public Realm getRealm() { return realm; }
}
