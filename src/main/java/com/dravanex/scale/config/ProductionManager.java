/*
 * Eager, process-wide holder for one ProductionConfig and one VaProductionConfig. Both are null
 * until set, and each setter simply replaces the stored reference.
 */
package com.dravanex.scale.config;

public class ProductionManager {
    private ProductionConfig productionConfig;
    private VaProductionConfig vaProductionConfig;

    /**
     * Built when the class is initialised, so getInstance never returns null.
     */
    private static final ProductionManager ourInstance = new ProductionManager();

    public static ProductionManager getInstance() {
        return ourInstance;
    }

    private ProductionManager() {
    }

    public ProductionConfig getProductionConfig() {
        return productionConfig;
    }

    public void setProductionConfig(ProductionConfig productionConfig) {
        this.productionConfig = productionConfig;
    }

    public VaProductionConfig getVaProductionConfig() {
        return vaProductionConfig;
    }

    public void setVaProductionConfig(VaProductionConfig vaProductionConfig) {
        this.vaProductionConfig = vaProductionConfig;
    }
}
