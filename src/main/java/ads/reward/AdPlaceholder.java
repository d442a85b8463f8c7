/*
 * Deprecated placeholder class whose constructor and init method do nothing.
 */
package ads.reward;

@Deprecated
public class AdPlaceholder {

    public AdPlaceholder() {

    }

    public void init(){
    }
};
