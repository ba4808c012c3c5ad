/*
 * Decodes a sequence of observed class labels into the most likely hidden-state path with a hidden
 * Markov model, scoring in log probabilities. Two public entry points share one decoder and differ
 * only in the matrix pair they pass, NTS or Music. Both first call Initialize, which loads all
 * four matrices once from PredictiveModelManager's current model and falls back to the built-in
 * defaults when loading throws. The matrices stay in object-wide fields until Uninitialize clears
 * the flag. Each emission matrix's row count selects two or three states; two-state decoding
 * scores observation 2 in column 1 and reports state 1 as 2.
 */
package com.miravo.clip.mfcc

import com.miravo.clip.mfcc.network.PredictiveModel

object Viterbi {

    private const val BINARY = 2
    private const val TERNARY = 3

    private val mBinaryStates = intArrayOf(0, 1)

    private val mTernaryStates = intArrayOf(0, 1, 2)

    private val mBinaryStartProbability = doubleArrayOf(0.50000, 0.50000)

    /**
     * Uniform start values; they sum to 0.99999, which shifts every log score by the same amount
     * and leaves the chosen path unchanged.
     */
    private val mTernaryStartProbability = doubleArrayOf(0.33333, 0.33333, 0.33333)

    /**
     * Rows index the hidden state and columns the observed label; these defaults are used only
     * when loading the model throws.
     */
    private val DEFAULT_EMISSION_PROBABILITY_NTS = arrayOf(
        doubleArrayOf(0.995, 0.002, 0.002),
        doubleArrayOf(0.017, 0.934, 0.049),
        doubleArrayOf(0.005, 0.003, 0.991)
    )

    /**
     * Rows index the previous state and columns the next state.
     */
    private val DEFAULT_TRANSITION_PROBABILITY_NTS = arrayOf(
        doubleArrayOf(0.9367, 0.0540, 0.0093),
        doubleArrayOf(0.0009, 0.9969, 0.0022),
        doubleArrayOf(0.0006, 0.0072, 0.9921)
    )

    private val DEFAULT_EMISSION_PROBABILITY_MUSIC = arrayOf(
        doubleArrayOf(0.997, 0.001, 0.002),
        doubleArrayOf(0.015, 0.970, 0.015),
        doubleArrayOf(0.008, 0.012, 0.980)
    )

    private val DEFAULT_TRANSITION_PROBABILITY_MUSIC = arrayOf(
        doubleArrayOf(0.9964, 0.0032, 0.0004),
        doubleArrayOf(0.0589, 0.9356, 0.0055),
        doubleArrayOf(0.0021, 0.0085, 0.9894)
    )

    /**
     * Filled by Initialize; the emission row count picks the binary or ternary decoder.
     */
    private var mEmissionProbabilityNTS: Array<DoubleArray>? = null
    private var mTransitionProbabilityNTS: Array<DoubleArray>? = null

    private var mEmissionProbabilityMusic: Array<DoubleArray>? = null
    private var mTransitionProbabilityMusic: Array<DoubleArray>? = null

    /**
     * The number of rows picks the matrix size; any other count, e.g. an empty list, yields a 3x3
     * all-zero matrix, whose logs are negative infinity, so decoding with it returns an empty
     * path.
     */
    private fun getProbabilityValues(type: List<List<Double>>): Array<DoubleArray> {
        return if (type.size == BINARY) {
            getBinaryProbabilityValues(type)
        } else if (type.size == TERNARY) {
            getTernaryProbabilityValues(type)
        } else {
            arrayOf(
                DoubleArray(3),
                DoubleArray(3),
                DoubleArray(3)
            )
        }
    }

    private fun getBinaryProbabilityValues(type: List<List<Double>>): Array<DoubleArray> {
        val probabilityValues = Array(2)
        { DoubleArray(2) }
        val probs = type.size
        for (prob in 0 until probs) {
            if (type[prob] != null) {
                val value = type[prob].size
                // Shorter rows leave trailing zeros and longer rows are cut off, so
                // [[0.9],[0.1,0.8,0.1]] becomes [[0.9,0],[0.1,0.8]].
                for (value1 in 0 until Math.min(value, BINARY)) {
                    probabilityValues[prob][value1] = type[prob][value1]
                }
            }
        }

        return probabilityValues
    }

    private fun getTernaryProbabilityValues(type: List<List<Double>>): Array<DoubleArray> {
        val probabilityValues = Array(3)
        { DoubleArray(3) }
        val probs = type.size
        for (prob in 0 until probs) {
            if (type[prob] != null) {
                val value = type[prob].size
                // Same copy with width 3; entries missing from a short row stay 0.
                for (value1 in 0 until Math.min(value, TERNARY)) {
                    probabilityValues[prob][value1] = type[prob][value1]
                }
            }
        }

        return probabilityValues
    }

    private var mInitialized = false
    private fun Initialize() {
        try {
            if (!mInitialized) {
                // The flag is set before loading, so if loading throws, the catch overwrites all
                // four matrices with the defaults and they stay in use until Uninitialize is
                // called.
                mInitialized = true
                val model = PredictiveModelManager.getCurrentPredictiveModel()
                mEmissionProbabilityNTS = getProbabilityValues(model.emissionsNts)
                mTransitionProbabilityNTS = getProbabilityValues(model.transitionsNts)
                mEmissionProbabilityMusic = getProbabilityValues(model.emissionsMusic)
                mTransitionProbabilityMusic = getProbabilityValues(model.transitionsMusic)
            }
        } catch (e: Exception) {
            mEmissionProbabilityNTS = DEFAULT_EMISSION_PROBABILITY_NTS
            mTransitionProbabilityNTS = DEFAULT_TRANSITION_PROBABILITY_NTS
            mEmissionProbabilityMusic = DEFAULT_EMISSION_PROBABILITY_MUSIC
            mTransitionProbabilityMusic = DEFAULT_TRANSITION_PROBABILITY_MUSIC
        }
    }

    @JvmStatic
    fun Uninitialize() {
        // The next ForwardViterbi or ForwardViterbiMusic call reloads the matrices from the
        // current predictive model.
        mInitialized = false
    }

    /**
     * One candidate path with its log probability; the constructor copies the path so two nodes
     * never share an array.
     */
    private class Node(vPath: IntArray, vProb: Double) {
        var vProb: Double = 0.toDouble()
        var vPath: IntArray

        init {

            this.vPath = CopyIntArray(vPath)
            this.vProb = vProb
        }
    }

    private fun CopyIntArray(intArray: IntArray): IntArray {
        val newIntArray = IntArray(intArray.size)
        System.arraycopy(intArray, 0, newIntArray, 0, intArray.size)

        return newIntArray
    }

    /**
     * Returns a copy one element longer with newInt appended, e.g. [0,2] and 1 give [0,2,1].
     */
    private fun CopyIntArray(intArray: IntArray, newInt: Int): IntArray {
        val newIntArray = IntArray(intArray.size + 1)
        System.arraycopy(intArray, 0, newIntArray, 0, intArray.size)
        newIntArray[intArray.size] = newInt

        return newIntArray
    }

    @JvmStatic
    fun ForwardViterbi(observations: IntArray): IntArray {
        Initialize()
        // The emission row count decides between two and three states; the transition matrix is
        // indexed with the same state numbers.
        if (mEmissionProbabilityNTS != null && mEmissionProbabilityNTS!!.size == 2) {
            return ForwardBinaryViterbi(observations)
        } else if (mEmissionProbabilityNTS != null && mEmissionProbabilityNTS!!.size == 3) {
            return ForwardTernaryViterbi(observations)
        }
        return IntArray(0)
    }

    private fun ForwardBinaryViterbi(observations: IntArray): IntArray {
        return ForwardViterbi(
            observations,
            mBinaryStates,
            mBinaryStartProbability,
            mTransitionProbabilityNTS!!,
            mEmissionProbabilityNTS!!
        )
    }

    private fun ForwardTernaryViterbi(observations: IntArray): IntArray {
        return ForwardViterbi(
            observations,
            mTernaryStates,
            mTernaryStartProbability,
            mTransitionProbabilityNTS!!,
            mEmissionProbabilityNTS!!
        )
    }

    @JvmStatic
    fun ForwardViterbiMusic(observations: IntArray): IntArray {
        Initialize()
        if (mEmissionProbabilityMusic != null && mEmissionProbabilityMusic!!.size == 2) {
            return ForwardBinaryViterbiMusic(observations)
        } else if (mEmissionProbabilityMusic != null && mEmissionProbabilityMusic!!.size == 3) {
            return ForwardTernaryViterbiMusic(observations)
        }
        return IntArray(0)
    }

    private fun ForwardBinaryViterbiMusic(observations: IntArray): IntArray {
        return ForwardViterbi(
            observations,
            mBinaryStates,
            mBinaryStartProbability,
            mTransitionProbabilityMusic!!,
            mEmissionProbabilityMusic!!
        )
    }

    private fun ForwardTernaryViterbiMusic(observations: IntArray): IntArray {
        return ForwardViterbi(
            observations,
            mTernaryStates,
            mTernaryStartProbability,
            mTransitionProbabilityMusic!!,
            mEmissionProbabilityMusic!!
        )
    }

    /**
     * For each step and each state, keeps the best-scoring path that ends in that state; work
     * grows with the number of observations times the square of the state count.
     */
    private fun ForwardViterbi(
        observations: IntArray,
        states: IntArray,
        startProbability: DoubleArray,
        transitionProbability: Array<DoubleArray>,
        emissionProbability: Array<DoubleArray>
    ): IntArray {

        var dpNodeArray: Array<Node?> = arrayOfNulls(states.size)

        // With no observations, label 0 is scored and the loop below is skipped, so the result is
        // one start state, e.g. [0] with the default ternary NTS emissions, because 0.995 is the
        // largest value in column 0.
        val firstObservation = if (observations.isEmpty()) 0 else observations[0]
        // Binary observations 1 and 2 both score in column 1 and so are indistinguishable; any
        // label outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        val firstSlot = if (emissionProbability.size == 2 && firstObservation == 2) 1 else firstObservation
        for (st in 0 until states.size) {
            val vPath = intArrayOf(st) // convert to array
            val vProb = Math.log(startProbability[st] * emissionProbability[st][firstSlot])
            dpNodeArray[st] = Node(vPath, vProb)
        }

        for (id in 1 until observations.size) {
            // store the list of probabilities of the
            // current state from each of the previous states
            val listDPS: Array<Node?> = arrayOfNulls(states.size)

            for (nextState in 0 until states.size) {
                // find the previous state that
                // maximizes probability of current state
                var maxProb = Double.NEGATIVE_INFINITY
                // Keeps its empty path and negative infinity when every predecessor scores
                // negative infinity, since the comparison below is strict.
                var optimumNode = Node(intArrayOf(), Double.NEGATIVE_INFINITY)
                for (prvState in 0 until states.size) {
                    // binary models map observation 2 onto their second state
                    val slot =
                        if (emissionProbability.size == 2 && observations[id] == 2) {
                            1
                        } else {
                            observations[id]
                        }
                    // Scores are kept as log probabilities, so each step adds the logs of the
                    // emission and transition probabilities.
                    val curProb = (dpNodeArray[prvState]!!.vProb
                            + (Math.log(emissionProbability[nextState][slot])
                            + Math.log(transitionProbability[prvState][nextState])))

                    // The strict comparison keeps the lowest-numbered predecessor on ties.
                    if (curProb > maxProb) {
                        maxProb = curProb
                        if (dpNodeArray[prvState]!!.vPath.size == observations.size) {
                            optimumNode = Node(dpNodeArray[prvState]!!.vPath, maxProb)
                        } else {
                            optimumNode = Node(dpNodeArray[prvState]!!.vPath, maxProb)
                            // At step id the predecessor path has id entries, so appending gives
                            // id+1 and final paths match the number of observations.
                            optimumNode.vPath = CopyIntArray(optimumNode.vPath, nextState) // add the current state to the path
                        }
                    }
                }

                // update dynamic-programming
                // (DP) matrix with the max node
                // of each state at i, j
                listDPS[nextState] = optimumNode
            }

            // Only the current step's nodes are kept; each carries its own full path.
            dpNodeArray = listDPS
        }

        // find the final state that maximizes probability
        var maxProb = Double.NEGATIVE_INFINITY
        var optimumState = intArrayOf()
        // On a tie the lowest state wins. If every path has probability 0, the result is empty.
        for (st in 0 until states.size) {
            if (dpNodeArray[st]!!.vProb > maxProb) {
                maxProb = dpNodeArray[st]!!.vProb
                // The path is copied so the binary relabeling below edits a fresh array.
                optimumState = CopyIntArray(dpNodeArray[st]!!.vPath)
            }
        }

        // Binary state 1 is reported as 2, the label it was mapped from, e.g. [0,1,1] becomes
        // [0,2,2].
        if (emissionProbability.size == 2) {
            for (index in optimumState.indices) {
                if (optimumState[index] == 1) {
                    optimumState[index] = 2
                }
            }
        }

        return optimumState
    }
}
