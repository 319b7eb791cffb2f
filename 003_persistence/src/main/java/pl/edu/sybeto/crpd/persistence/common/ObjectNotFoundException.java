/*
 * Unchecked Spring data-access exception for a missing object. One constructor builds its message
 * from the class's simple name and the id, e.g. "object not found, class: Institution, id: 42".
 */
package pl.edu.sybeto.crpd.persistence.common;

import org.springframework.dao.DataAccessException;

public class ObjectNotFoundException extends DataAccessException {
    
    private static final long serialVersionUID = 1L;

    public ObjectNotFoundException(Class<?> objectClass, String objectId) {
        super("object not found, class: " + objectClass.getSimpleName() + ", id: " + objectId);
    }
    
    public ObjectNotFoundException(final String errorMessage){
        super(errorMessage);
    }
}
