/*
 * Takes a ComponentRegistrar and gives back the list of components to use in its place.
 */
package components;

import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

public interface ComponentWrapper {
   List wrapComponents(ComponentRegistrar registrar);
}
