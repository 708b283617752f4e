package evriren;

/**
 * The fields are package-private and used directly within evriren.
 */
public class particles_list
{
 
  int size;
  particle[] particles;
  
}
