package uk.zenmelin.old.domain.repository;

import uk.zenmelin.old.domain.model.company.Company;
import uk.zenmelin.old.domain.model.company.CompanyRegion;

/**
 * Holds the user's company and the region it serves, as last fetched.
 */
public class CompanyRepository {
    private Company company;
    private CompanyRegion region;

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public CompanyRegion getRegion() {
        return region;
    }

    public void setRegion(CompanyRegion region) {
        this.region = region;
    }

    /**
     * How far ahead of now, in milliseconds, a pre-booking must be.
     */
    public long getMinimumPreBookingTime() {
        return company.getMinimumPreBookingMinutes() * 60000L;
    }
}
