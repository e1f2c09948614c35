package app.core;

import java.io.Serializable;

/**
 * One operator's row of a package: the own rate (self_*) and the rate given on to the package's
 * members (commissionSurcharge, type, isFlatPercent), as GET_PACKAGE gives it.
 */
public class PackageDetail implements Serializable {
    public String id, operatorId, packageId, operatorName, status, selfCommission, selfType, selfFlatPercent,
            commissionSurcharge, serviceId, serviceName, type, isFlatPercent, icon;

    public PackageDetail(String id, String operatorId, String packageId, String operatorName, String status, String selfCommission,
                         String selfType, String selfFlatPercent, String commissionSurcharge, String serviceId, String serviceName,
                         String type, String isFlatPercent, String icon) {
        this.id = id;
        this.operatorId = operatorId;
        this.packageId = packageId;
        this.operatorName = operatorName;
        this.status = status;
        this.selfCommission = selfCommission;
        this.selfType = selfType;
        this.selfFlatPercent = selfFlatPercent;
        this.commissionSurcharge = commissionSurcharge;
        this.serviceId = serviceId;
        this.serviceName = serviceName;
        this.type = type;
        this.isFlatPercent = isFlatPercent;
        this.icon = icon;
    }
}
