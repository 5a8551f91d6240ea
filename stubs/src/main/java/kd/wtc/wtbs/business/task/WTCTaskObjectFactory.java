// Stand-in for the WTC task framework's object factory (kd.wtc.wtbs): the repository of one task category.
package kd.wtc.wtbs.business.task;

import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;

public class WTCTaskObjectFactory {

    private final WTCCalTaskRepository repository;

    public WTCTaskObjectFactory(String category) {
        this.repository = new WTCCalTaskRepository(category);
    }

    public WTCCalTaskRepository getRepository() {
        return repository;
    }
}
