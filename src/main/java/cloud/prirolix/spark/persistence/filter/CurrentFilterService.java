package cloud.prirolix.spark.persistence.filter;

import com.citta.core.model.identity.BasePrincipal;

/** The filter service of the current websocket operation, kept on the principal per resolution key. */
public class CurrentFilterService {
    public static CurrentFilterService initAndGetForCurrentWSOperation() {
        BasePrincipal principal = BasePrincipal.getCurrent();
        String propertyName = "spark.core.current_filter_service." + principal.getProperty("spark.core.current_filter_resolution_key");
        if (principal.getProperty(propertyName) == null) {
            principal.setProperty(propertyName, new CurrentFilterService());
        }
        return (CurrentFilterService) principal.getProperty(propertyName);
    }
}
