package com.britevik.outbound.feature.profile

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Holds the composable lambdas of the profile editor screens as shared, non-capturing instances.
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$ProfileEditorScreensKt` {
   /**
    * Each cast narrows the returned lambda to the receiver, Composer and Int form its caller
    * invokes; false leaves it untracked, which fits blocks that capture nothing.
    */
   internal val lambda_1: Function3<PaddingValues, Composer, Int, Unit> =
      composableLambdaInstance(808585086, false, ProfileEditorScreensLambda1) as Function3<PaddingValues, Composer, Int, Unit>

   internal val lambda_2: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1573068266, false, ProfileEditorScreensLambda2) as Function3<RowScope, Composer, Int, Unit>

   /**
    * lambda_3 and lambda_5 both show a "Save" label, yet each keeps its own key and instance.
    */
   internal val lambda_3: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1710762213, false, ProfileEditorScreensLambda3) as Function3<RowScope, Composer, Int, Unit>

   internal val lambda_4: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1973385439, false, ProfileEditorScreensLambda4) as Function3<RowScope, Composer, Int, Unit>

   internal val lambda_5: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(326692016, false, ProfileEditorScreensLambda5) as Function3<RowScope, Composer, Int, Unit>
}
