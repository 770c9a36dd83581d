/*
 * Turns real samples into a single-sided magnitude spectrum with a fixed-size radix-2 FFT. The
 * constructor sizes the work arrays and precomputes per-stage sine and cosine tables plus a
 * bit-reversal table. transform downsamples the input and runs the butterfly stages, reading the
 * tables in the order initTables wrote them. It then swaps the results into natural order and
 * scales the magnitudes.
 */
package CVS.spectrum;

public class Fft {

  private int size;

  private float[] real;
  private float[] imag;
  private float[] magnitude;

  private float[] sinTable;
  private float[] cosTable;
  private int[] bitReverse;

  private int half;
  private int levels;

  public Fft(int i) {
    size = i;
    half = size >> 1;

    real = new float[size];
    imag = new float[size];
    magnitude = new float[half];

    // Number of butterfly stages, e.g. 10 for size 1024.
    levels = (int) (Math.log(size) / Math.log(2));

    initTables();

  }

  private int reverseBits(int index, int bits) {
    int i, rev;

    i = index;
    rev = 0;
    for (int j = 1; j <= bits; j++) {
      final int i2 = i >> 1;
      // i - (i2 << 1) is the low bit of i, which is shifted into rev on each pass; index 6 (110)
      // over 3 bits gives 011, which is 3.
      rev = (rev << 1) + i - (i2 << 1);
      i = i2;
    }

    return rev;
  }

  public float[] transform(float[] data) {

    int tPos = 0;

    int pMajorDivisor = half;

    int pMinorDivisor = levels - 1;

    int pLevelLimitForPowersOfTwo = size;

    // Sample the input down to the transform size
    int dataLength = data.length;
    // Input is taken every dataLength/size samples, e.g. 2048 values fed to a size 512 transform
    // keep every fourth one.
    int globalDataWindowSize = dataLength / size;
    int dataRArrayIndex = 0;
    int rePos = 0;
    while (dataRArrayIndex < dataLength) {
      real[rePos] = data[dataRArrayIndex];
      imag[rePos] = 0;
      dataRArrayIndex += globalDataWindowSize;
      rePos++;
    }
    tPos = 0;

    // Butterfly passes using the precomputed twiddle factors
    for (int pLevel = 1; pLevel <= levels; pLevel++) {

      for (int pGroup = 0; pGroup < pLevelLimitForPowersOfTwo; pGroup += pMajorDivisor) {

        for (int pValInGroup = 1; pValInGroup <= pMajorDivisor; pValInGroup++) {

          float w2pik = cosTable[tPos];
          float w2pin = sinTable[tPos];

          rePos = pGroup + pMajorDivisor;

          // The lower element is multiplied by cos minus i sin of the table angle, and the pair
          // then becomes upper minus and upper plus that product.
          float ax = (real[rePos] * w2pik) + (imag[rePos] * w2pin);
          float ay = (imag[rePos] * w2pik) - (real[rePos] * w2pin);

          real[rePos] = real[pGroup] - ax;
          imag[rePos] = imag[pGroup] - ay;

          real[pGroup] = real[pGroup] + ax;
          imag[pGroup] = imag[pGroup] + ay;

          pGroup++;

          tPos++;

        }

      }

      pMinorDivisor--;
      pMajorDivisor = pMajorDivisor >> 1;

    }

    // Reorder results from bit-reversed positions
    for (int pSampleToTransform = 0; pSampleToTransform < size; pSampleToTransform++) {

      // Swapping only when the reversed index is larger moves each pair once.
      int pSampleToTransformReversed = bitReverse[pSampleToTransform];
      if (pSampleToTransformReversed > pSampleToTransform) {

        float tmp1 = real[pSampleToTransform];
        float tmp2 = imag[pSampleToTransform];

        real[pSampleToTransform] = real[pSampleToTransformReversed];
        imag[pSampleToTransform] = imag[pSampleToTransformReversed];

        real[pSampleToTransformReversed] = tmp1;
        imag[pSampleToTransformReversed] = tmp2;
      }
    }

    // DC is divided by size alone while the other bins are doubled, since each stands for a
    // positive and a negative frequency.
    magnitude[0] = (float) Math.sqrt(real[0] * real[0] + imag[0] * imag[0]) / size;

    for (int i = 1; i < half; i++) {
      magnitude[i] = 2 * (float) Math.sqrt(real[i] * real[i] + imag[i] * imag[i]) / size;
    }

    // The same array is returned on every call, so the next transform overwrites it.
    return magnitude;
  }

  private void initTables() {

    int twoPivotPoint = half;

    int branchCount = levels - 1;
    int pWindowOffset = 0;

    int pLevelLimitForPowOfTwo = size;

    // Each stage uses half twiddle pairs, so the tables hold levels times half entries.
    sinTable = new float[levels * twoPivotPoint];
    cosTable = new float[levels * twoPivotPoint];

    int pTableIndex = 0;
    for (int pLevel = 1; pLevel <= levels; pLevel++) {

      while (pWindowOffset < pLevelLimitForPowOfTwo) {
        for (int pValInGroup = 1; pValInGroup <= twoPivotPoint; pValInGroup++) {
          float p = (float) reverseBits(pWindowOffset >> branchCount, levels);
          float p2pin = (float) (2 * Math.PI * p) / size;

          sinTable[pTableIndex] = (float) Math.sin(p2pin);
          cosTable[pTableIndex] = (float) Math.cos(p2pin);

          pWindowOffset++;
          pTableIndex++;
        }
        pWindowOffset += twoPivotPoint;
      }

      pWindowOffset = 0;
      branchCount--;
      twoPivotPoint = twoPivotPoint >> 1;

    }

    bitReverse = new int[size];

    for (int i = 0; i < size; i++) {
      bitReverse[i] = reverseBits(i, levels);
    }

  }

}
