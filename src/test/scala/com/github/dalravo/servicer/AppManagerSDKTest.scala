/*
 * Runs AppManagerSDK against AppManagerStub bound on a free local port. The companion object
 * starts that server once and holds the one client all tests use. The stub keeps its maps between
 * tests, so each test uses its own names and listings are checked with subset or contains rather
 * than exact equality.
 */
package com.github.dalravo.servicer

import akka.actor.typed.ActorSystem
import akka.http.scaladsl.Http
import com.github.dalravo.servicer.utils._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import stubs.AppManagerStub

import scala.concurrent.duration._
import scala.concurrent.{Await, Future}
import scala.jdk.CollectionConverters._

object AppManagerSDKTest {
  private implicit val system: ActorSystem[Nothing] = AppManagerSDK.system
  /**
   * Port 0 lets the OS pick a free port; the real one is read back from localAddress for the
   * client.
   */
  private val binding = await(Http().newServerAt("localhost", 0).bind(AppManagerStub.route))
  val sdk: AppManagerSDK = AppManagerSDK("localhost", binding.localAddress.getPort)

  /**
   * Blocks up to ten seconds and rethrows a failed future's exception, which
   * unknownNamesGiveFailedFutures relies on.
   */
  def await[T](future: Future[T]): T = Await.result(future, 10.seconds)
}

class AppManagerSDKTest {
  import AppManagerSDKTest._

  private def serviceNames = await(sdk.getServices()).services.map(_.name)

  @Test def registersListsAndRemovesServices(): Unit = {
    await(sdk.registerService(Service("billing", Nil)))
    await(sdk.registerService(Service("search", Nil)))
    // Other tests may have registered services too, so only inclusion is checked.
    assertTrue(Set("billing", "search").subsetOf(serviceNames.toSet))
    await(sdk.removeService("billing"))
    assertFalse(serviceNames.contains("billing"))
    assertTrue(serviceNames.contains("search"))
  }

  @Test def registersInstancesOfAService(): Unit = {
    val first = DiscoveryAddress("localhost", 9001)
    val second = DiscoveryAddress("localhost", 9002)
    await(sdk.registerService(Service("orders", Nil)))
    await(sdk.registerServiceInstance("orders", first))
    await(sdk.registerServiceInstance("orders", second))
    // The two instances must come back in the order they were posted.
    assertEquals(Service("orders", List(first, second)), await(sdk.getService("orders")))
  }

  @Test def registersListsAndGetsEntities(): Unit = {
    await(sdk.registerEntity(Entity("invoice")))
    await(sdk.registerEntity(Entity("customer")))
    assertTrue(Set(Entity("invoice"), Entity("customer")).subsetOf(await(sdk.getEntities()).entities.toSet))
    assertEquals(Entity("customer"), await(sdk.getEntity("customer")))
  }

  @Test def clientsShareOneActorSystem(): Unit = {
    // Counts threads named like an actor system's scheduler, so a second system would raise the
    // count.
    def schedulers = Thread.getAllStackTraces.keySet.asScala.count(_.getName.endsWith("scheduler-1"))
    // Created before the first count so that anything a client starts on first use is already
    // included.
    AppManagerSDK("localhost", 1)
    val before = schedulers
    AppManagerSDK("localhost", 2)
    assertEquals(before, schedulers)
  }

  @Test def unknownNamesGiveFailedFutures(): Unit = {
    assertThrows(classOf[Exception], () => await(sdk.getService("missing")))
    assertThrows(classOf[Exception], () => await(sdk.getEntity("missing")))
  }
}
