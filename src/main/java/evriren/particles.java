/*
 * Implements the steps of a particle filter over rectangular image regions. It builds an initial
 * particle set from one or several regions and their histograms, normalizes weights, resamples in
 * proportion to weight, moves each particle with a second-order motion model plus Gaussian noise,
 * and draws particles or attribute boxes onto an image. Each particle carries a current position,
 * a previous position and a reference position, plus current and previous scale, box size, weight,
 * a valid flag and its own histogram copy. resample reads weights as fractions of one, so
 * normalize_weights must run on the same array before it.
 */
package evriren;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Random;

import parameters.tracking_arguments;

import tracking.Atributes;

public class particles
{
  /**
   * Spreads p particles over n regions. Each region gets p/n particles at its centre, with unit
   * scale, zero weight and a copy of that region's histogram. The p mod n leftovers go round-robin
   * starting from region 0. For example, p=10 and n=3 gives 3 particles per region, and the tenth
   * goes to region 0. n must be positive, and regions and histos need at least n entries.
   */
  public particle[] init_distributionAA(pRegion[] regions, pHistogram[] histos, int n, int p)
  {
    particle[] result;
    result = new particle[p];
    int k=0;
    int np = p/n;
    // Every slot gets its own empty histogram up front so copy_histo has a target to fill.
    for (int i=0; i<p; i++) 
      {
	result[i] = new particle();
	result[i].histo = new pHistogram();
      }
    for (int i=0; i<n; i++)
      {
	int width = regions[i].get_width();
	int height = regions[i].get_height();
	// The centre uses integer division before widening to double, so x=10 and width=5 gives 12.0.
	double x = regions[i].get_x() + width/2;
	double y = regions[i].get_y() + height/2;
	for (int j=0; j<np; j++)
	  {
	    result[k].set_x(x);
	    result[k].set_xp(x);
	    // Current, previous and reference positions all start at the centre, so the first
	    // transition has zero velocity and only noise moves the particle.
	    result[k].set_x0(x);
	    result[k].set_y(y);
	    result[k].set_yp(y);
	    result[k].set_y0(y);
	    result[k].set_sp(1.0);
	    result[k].set_s(1.0);
	    result[k].set_width(width);
	    result[k].set_height(height);
	    copy_histo(result[k],histos[i]);
	    result[k++].set_weight(0.0);
	  }
      }
    int i = 0;
    while(k < p)
      {
	int width = regions[i].get_width();
	int height = regions[i].get_height();
	int x = regions[i].get_x() + width/2;
	int y = regions[i].get_y() + height/2;
	result[k].set_x(x);
	result[k].set_xp(x);
	result[k].set_x0(x);
	result[k].set_y(y);
	result[k].set_yp(y);
	result[k].set_y0(y);
	result[k].set_sp(1.0);
	result[k].set_s(1.0);
	result[k].set_width(width);
	result[k].set_height(height);
	copy_histo(result[k], histos[i]);
	result[k++].set_weight(0.0);
	// Wraps back to region 0 after region n-1.
	i = (i+1)%n;
      }
    return result;
  }
   /**
    * Single-region form of the initializer: all p particles start at the region centre, marked
    * valid, with zero weight and a copy of histo.
    */
   public particle[] init_distribution(pRegion region, pHistogram histo, int p)
  {
    particle[] result;
    result = new particle[p];
    int k=0;
    int np = p;
    for (int i=0; i<p; i++) 
      {
	result[i] = new particle();
	result[i].histo = new pHistogram();
      }
    int width = region.get_width();
    int height = region.get_height();
    double x = region.get_x() + width/2;
    double y = region.get_y() + height/2;
    for (int j=0; j<np; j++)
      {
	result[k].set_x(x);
	result[k].set_xp(x);
	result[k].set_x0(x);
	result[k].set_y(y);
	result[k].set_yp(y);
	result[k].set_y0(y);
	result[k].set_sp(1.0);
	result[k].set_s(1.0);
	result[k].set_width(width);
	result[k].set_height(height);
	result[k].valid = true;
	copy_histo(result[k], histo);
	result[k++].set_weight(0.0);
      }
    while(k < p)
      {
	result[k].set_x(x);
	result[k].set_xp(x);
	result[k].set_x0(x);
	result[k].set_y(y);
	result[k].set_yp(y);
	result[k].set_y0(y);
	result[k].set_sp(1.0);
	result[k].set_s(1.0);
	result[k].set_width(width);
	result[k].set_height(height);
	result[k].valid = true;
	copy_histo(result[k], histo);
	result[k++].set_weight(0.0);
      }
    return result;
  }
  
  /**
   * Fills the target's existing histogram with the length and vector of histo, so target.histo
   * must already be allocated.
   */
  void copy_histo(particle target, pHistogram histo)
  {
    target.histo.set_length(histo.get_length());
    target.histo.copy_vector(histo.get_vector());
  }
  
  
  // Copia a distribuicao das méd_feat 
  void copy_particle_histo(particle source, particle target)
  {
    target.histo.set_length(source.histo.get_length());
    target.histo.copy_vector(source.histo.get_vector());
  }
  
  // Copia as medidas das particulas
  void copy_particle(particle source, particle target)
  {
    target.set_x(source.get_x());
    target.set_y(source.get_y());
    target.set_s(source.get_s());
    target.set_xp(source.get_xp());
    target.set_yp(source.get_yp());
    target.set_sp(source.get_sp());
    target.set_x0(source.get_x0());
    target.set_y0(source.get_y0());
    target.set_weight(source.get_weight());
    target.set_width(source.get_width());
    target.set_height(source.get_height());
    target.valid = source.valid;
    copy_particle_histo(source,target);
  }

    
    /**
     * Divides each of the first n weights by their sum so they add up to one. The sum is
     * accumulated in float, so the quotients carry float rounding. If every weight is zero, 0/0
     * yields NaN weights, but the mean test below then flags all particles invalid.
     */
    public void normalize_weights(particle[] particles, int n, int box) // n = nº de partículas
    
    // normaliza os pesos
  {
    float sum = 0.0f;
    int bad_particles = 0;
    double best = -Double.MAX_VALUE;
    double sum2 = 0.0;
    int i;
    for (i=0; i<n; i++)
      {
	double weight = particles[i].get_weight();
	if (weight <= 0.0)
	  bad_particles++;
	if (weight > best)
	  best = weight;
	sum2 = sum2 + particles[i].get_weight();
      }
    for (i=0; i<n; i++) sum = (float)(sum + particles[i].get_weight());
    for (i=0; i<n; i++)
      {
	double weight = particles[i].get_weight();
	particles[i].set_weight(weight/sum);
      }
    
    // If the mean of the original weights is below 1e-6, every particle is marked invalid. For
    // example, n=100 with a total of 5e-5 gives a mean of 5e-7.
    if (sum2/n < 1.0E-6) 
      for (i=0; i<n; i++) particles[i].valid = false;
  }
  
    		// Função de Resample
  public particle[] resample(particle[] particles, int n) {
    particle[] new_particles;
    new_particles = new particle[n];
    for (int i=0; i<n; i++) 
      {
	new_particles[i] = new particle();
	new_particles[i].histo = new pHistogram();
      }

    comparator byWeight = new comparator();
    // The sort reorders the caller's whole array in place, not only its first n entries.
    Arrays.sort(particles,byWeight);

    int k = 0;
    for (int i=0; i<n; i++)
      {
	int np = Math.round((float)(particles[i].get_weight() * n));
	for (int j=0; j<np; j++)
	  {
	    copy_particle(particles[i],new_particles[k++]);
	    // Returning here keeps k in bounds when the rounded counts exceed n. For example, weights
	    // 0.5 and 0.5 with n=3 round to 2 copies each.
	    if (k == n) return new_particles;
	  }
      }
    // Slots left empty by rounding down go to particles[0], which is the heaviest after sorting.
    while(k<n)
      {
	copy_particle(particles[0],new_particles[k++]);
      }
    return new_particles;
  }
  
    // Amostra gaussiana (método polar)
    double gsl_ran_gaussian(Random rng, double sigma) 
    {
    double y,r2;

    do {
        double x = -1 + 2 * rng.nextDouble();
        y = -1 + 2 * rng.nextDouble();

        r2 = x * x + y * y;
    } while (r2 > 1.0 || r2 == 0);

    return sigma * y * Math.sqrt (-2.0 * Math.log (r2) / r2);
}
  
  /**
   * Applies a second-order autoregressive step to each coordinate: new = A1*(current-ref) +
   * A2*(previous-ref) + B0*noise*std + ref. The ref is x0 or y0 for position and 1.0 for scale.
   * Position is clamped to [0, w-1] and [0, h-1], and scale to at least 0.1. For example, with
   * A1=2, A2=-1, B0=0, the values x=12, xp=10, x0=0 give 14, which is constant velocity.
   */
  public particle transition(particle p, int w, int h, Random rng, tracking_arguments tracking_parameters) 			// Multiplicação das Matrizes A, B, B0 (pela fórmula)
  {
    particle pn = new particle();
    double x = (tracking_parameters.A1 * (p.get_x() - p.get_x0())) + (tracking_parameters.A2 * (p.get_xp() - p.get_x0())) + 
	 (tracking_parameters.B0 * (rng.nextGaussian() * tracking_parameters.TRANS_X_STD)) + p.get_x0();
    pn.set_x( Math.max( 0.0, Math.min( w - 1.0, x ) ) );
    double y = (tracking_parameters.A1 * (p.get_y() - p.get_y0())) + (tracking_parameters.A2 * (p.get_yp() - p.get_y0())) + 
	 (tracking_parameters.B0 * (rng.nextGaussian() * tracking_parameters.TRANS_Y_STD)) + p.get_y0();
    pn.set_y( Math.max( 0.0, Math.min( h - 1.0, y ) ) );
    double s = (tracking_parameters.A1 * (p.get_s() - 1.0)) + (tracking_parameters.A2 * (p.get_sp() - 1.0)) + 
	 (tracking_parameters.B0 * (rng.nextGaussian() * tracking_parameters.TRANS_S_STD)) + 1.0;
    pn.set_s( Math.max(0.1, s) );
    
    // The current state becomes the previous one, so the next call sees this step's motion; weight
    // restarts at zero and valid is not carried over.
    pn.set_xp(p.get_x());
    pn.set_yp(p.get_y());
    pn.set_sp(p.get_s());
    pn.set_x0(p.get_x0());
    pn.set_y0(p.get_y0());
    pn.set_width(p.get_width());
    pn.set_height(p.get_height());
    pn.set_weight(0.0);
    // A new histogram object must exist before copy_particle_histo fills it.
    pn.histo = new pHistogram();
    copy_particle_histo(p,pn);
    return pn;
  }
  
    // Mostrando as partículas dentro do frame 
    
    public void display_particle(BufferedImage image, particle p, int nparticle, String label) {
    // Converts the centre-based particle into a top-left corner and a scaled size. With x=100,
    // s=1.5 and width=40, the box starts at 70 and is 60 wide.
    int x0 = Math.round((float)(p.get_x()-0.5*p.get_s() * p.get_width()));
    int y0 = Math.round((float)(p.get_y()-0.5*p.get_s() * p.get_height()));
    int x1 = Math.round((float)(p.get_s() * p.get_width()));
    int y1 = Math.round((float)(p.get_s() * p.get_height()));
    // A white rectangle 2 pixels larger on each side frames the black one, and the label sits just
    // above and left of the corner.
    int x2 = x0 - 2;
    int y2 = y0 - 2;
    int x3 = x1 + 4;
    int y3 = y1 + 4;
    Graphics2D g1 = image.createGraphics();
    g1.setStroke(new BasicStroke(2));  
    g1.setColor(Color.black);
    Graphics2D g2 = image.createGraphics();
    g2.setStroke(new BasicStroke(2));  
    g2.setColor(Color.white);
    g1.drawRect(x0,y0,x1,y1);
    g2.drawRect(x2,y2,x3,y3);
    Font big = new Font("SansSerif", Font.BOLD, 18);
    g1.setFont(big);
    g1.drawString(label, x0-2, y0-2);
    g1.dispose();
    g2.dispose();
  }
  
    
   /**
    * Uses the same box geometry as display_particle, drawn once in green with the label at the
    * top-left corner.
    */
   public void display_particle3(BufferedImage image, particle p, int nparticle, String label) {
    int x0 = Math.round((float)(p.get_x()-0.5*p.get_s() * p.get_width()));
    int y0 = Math.round((float)(p.get_y()-0.5*p.get_s() * p.get_height()));
    int x1 = Math.round((float)(p.get_s() * p.get_width()));
    int y1 = Math.round((float)(p.get_s() * p.get_height()));
    Graphics2D g = image.createGraphics();
    g.setColor(Color.green);
    g.setStroke(new BasicStroke(2));
    g.drawRect(x0,y0,x1,y1);
    Font big = new Font("SansSerif", Font.BOLD, 16);
    g.setFont(big);
    g.drawString(label,x0,y0);
    g.dispose();
  }
   
   
  /**
   * Uses the same geometry and label placement, drawn in black.
   */
  public void display_particle4(BufferedImage image, particle p, int nparticle, String label) {
    int x0 = Math.round((float)(p.get_x()-0.5*p.get_s() * p.get_width()));
    int y0 = Math.round((float)(p.get_y()-0.5*p.get_s() * p.get_height()));
    int x1 = Math.round((float)(p.get_s() * p.get_width()));
    int y1 = Math.round((float)(p.get_s() * p.get_height()));
    Graphics2D g = image.createGraphics();
    g.setColor(Color.BLACK);
    g.setStroke(new BasicStroke(2));
    g.drawRect(x0,y0,x1,y1);
    Font big = new Font("SansSerif", Font.BOLD, 16);
    g.setFont(big);
    g.drawString(label,x0,y0);
    g.dispose();
  }
  
  /**
   * Uses the same geometry, drawn as a thin blue outline with no label.
   */
  public void display_particle2(BufferedImage image, particle p, int nparticle, String label) {
    int x0 = Math.round((float)(p.get_x()-0.5*p.get_s() * p.get_width()));
    int y0 = Math.round((float)(p.get_y()-0.5*p.get_s() * p.get_height()));
    int x1 = Math.round((float)(p.get_s() * p.get_width()));
    int y1 = Math.round((float)(p.get_s() * p.get_height()));
    Graphics2D g = image.createGraphics();
    g.setColor(Color.blue);
    g.setStroke(new BasicStroke(1));
    g.drawRect(x0,y0,x1,y1);
    g.dispose();
  }
  
  /**
   * Treats the attribute's x and y as the top-left corner rather than a centre, truncating them to
   * int, and writes the integer label there.
   */
  public void display_atribute(BufferedImage image, Atributes attribute, int label){
        
        int x0 = (int)attribute.get_x();
        int y0 = (int)attribute.get_y();
        int x1= attribute.get_width();
        int y1= attribute.get_height();
        Graphics2D g = image.createGraphics();
        g.setColor(Color.GREEN);
        g.setStroke(new BasicStroke(1));
        g.drawRect(x0,y0,x1,y1);
        Font big = new Font("SansSerif", Font.BOLD, 18);
        g.setFont(big);
        String slabel = String.format("%d", label);
        g.drawString(slabel,x0,y0);
        g.dispose();
        
    } 
  
}
