/*
 * Orders particles by weight from highest to lowest, so sorting puts the heaviest particle first;
 * any non-particle argument fails the cast.
 */
package evriren;

import java.util.Comparator;

public class comparator implements Comparator<Object>
{

    public int compare(Object ob1, Object ob2)
    {
        
        particle c1 = (particle)ob1;
        particle c2 = (particle)ob2;
       
        if(c1.get_weight()>c2.get_weight())
        return -1;
        else if(c1.get_weight()<c2.get_weight())
        return 1;
        else
        return 0;
    }
}
