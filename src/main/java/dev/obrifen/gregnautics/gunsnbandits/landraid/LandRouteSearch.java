/*
 * Runs a budgeted A* search over any node type with a step cost of one, using a neighbour function
 * and a distance heuristic supplied by the caller. Nodes are ranked by cost plus heuristic, with
 * ties broken by insertion order, and stale queue entries are skipped rather than removed. It
 * returns the route from start to goal including both ends, or an empty list when the queue
 * empties or the expansion budget runs out.
 */
package dev.obrifen.gregnautics.gunsnbandits.landraid;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.function.Function;
import java.util.function.ToIntBiFunction;

public final class LandRouteSearch {
    private record Entry<T>(T node, int cost, int score, long order) {
    }

    public static <T> List<T> find(T start, T goal, int budget, Function<T, List<T>> neighbours, ToIntBiFunction<T, T> distance) {
        Map<T, Integer> costs = new HashMap<>();
        Map<T, T> parents = new HashMap<>();
        PriorityQueue<Entry<T>> queue = new PriorityQueue<>(Comparator.<Entry<T>>comparingInt(Entry::score).thenComparingLong(Entry::order));
        long order = 0;
        costs.put(start, 0);
        queue.add(new Entry<>(start, 0, distance.applyAsInt(start, goal), order++));

        int expansions = 0;
        while (!queue.isEmpty() && expansions < budget) {
            Entry<T> current = queue.remove();
            // A node queued again at a lower cost leaves its older entry behind, so any entry
            // whose cost no longer matches the best known cost is discarded here.
            if (current.cost() != costs.get(current.node())) {
                continue;
            }
            if (current.node().equals(goal)) {
                LinkedList<T> route = new LinkedList<>();
                for (T step = goal; step != null; step = parents.get(step)) {
                    route.addFirst(step);
                }
                return route;
            }
            // Only expanded nodes count toward the budget, so a budget of 0 returns an empty list
            // even when start equals goal.
            expansions++;
            for (T next : neighbours.apply(current.node())) {
                int cost = current.cost() + 1;
                if (cost >= costs.getOrDefault(next, Integer.MAX_VALUE)) {
                    continue;
                }
                costs.put(next, cost);
                parents.put(next, current.node());
                queue.add(new Entry<>(next, cost, cost + distance.applyAsInt(next, goal), order++));
            }
        }
        return List.of();
    }

    private LandRouteSearch() {
    }
}
