/*
 * Chains SDK calls against a server on localhost:8080, the stub's default port, each starting once
 * the previous one succeeds.
 */
package com.github.dalravo.servicer

import com.github.dalravo.servicer.AppManagerSDK.executionContext
import com.github.dalravo.servicer.utils._

import scala.concurrent.Await
import scala.concurrent.duration._

object Example extends App {
  val sdk = AppManagerSDK("localhost", 8080)
  val shown = for {
    _ <- sdk.registerService(Service("billing", Nil))
    _ <- sdk.registerServiceInstance("billing", DiscoveryAddress("localhost", 9001))
    _ <- sdk.registerEntity(Entity("invoice"))
    service <- sdk.getService("billing")
    entities <- sdk.getEntities()
  } yield println(s"$service\n$entities")
  // Exit runs even when the wait throws, stopping the JVM whatever threads remain.
  try Await.result(shown, 10.seconds) finally sys.exit()
}
