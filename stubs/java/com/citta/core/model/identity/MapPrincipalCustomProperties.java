// Stand-in: maker's custom properties of a principal.
package com.citta.core.model.identity;

import java.util.HashMap;

public class MapPrincipalCustomProperties extends HashMap<String, Object> {
}
