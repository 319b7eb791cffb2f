package pl.edu.sybeto.crpd.persistence.model;

/**
 * Spring Data stores enum values by constant name, so renaming a constant breaks matching of
 * stored records.
 */
public enum CommitState {
    
    /**
     * New record, not submitted at all.
     */
    PENDING,
    /**
     * optional, not only submitted, but also accepted.
     */
    COMMITTED;
}
