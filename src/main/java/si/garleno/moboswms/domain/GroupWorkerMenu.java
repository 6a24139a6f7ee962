/*
 * Groups WorkerMenu entries that share one document type selector. The two-argument constructor
 * starts the list with a single entry, while the no-argument constructor leaves the list null. The
 * comparator orders groups by the weight that EnumDocumentTypeSelector.getSelectorWeight gives for
 * each selector.
 */
package si.garleno.moboswms.domain;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import si.garleno.moboswms.domain.response.WorkerMenu;
import si.garleno.moboswms.Enumerators.EnumDocumentTypeSelector;

public class GroupWorkerMenu {
    public int documentTypeSelector;
    public List<WorkerMenu> workerMenuList;

    public GroupWorkerMenu() {
    }

    public GroupWorkerMenu(int documentTypeSelector, WorkerMenu workerMenu) {
        this.documentTypeSelector = documentTypeSelector;
        this.workerMenuList = new ArrayList<>();
        this.workerMenuList.add(workerMenu);
    }

    /**
     * Ascending by selector weight, so a lower weight sorts first; a null group compares as equal
     * to anything.
     */
    public static Comparator<GroupWorkerMenu> comparator = (o1, o2) -> {
        if (o1 == null || o2 == null)
            return 0;
        int o1Weight = EnumDocumentTypeSelector.getSelectorWeight(o1.documentTypeSelector);
        int o2Weight = EnumDocumentTypeSelector.getSelectorWeight(o2.documentTypeSelector);
        if (o1Weight < o2Weight)
            return -1;
        if (o1Weight != o2Weight)
            return 1;
        return 0;
    };
}
