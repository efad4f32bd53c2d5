/*
 * Spray-json formats for the models, in implicit scope once JsonFormats._ is imported.
 */
package com.github.dalravo.servicer.utils

import spray.json.{DefaultJsonProtocol, RootJsonFormat}

object JsonFormats extends DefaultJsonProtocol {
  /**
   * Formats come before those that use them, as a val declared later is still null while this
   * object initialises.
   */
  implicit val discoveryAddressFormat: RootJsonFormat[DiscoveryAddress] = jsonFormat2(DiscoveryAddress)
  implicit val serviceFormat: RootJsonFormat[Service] = jsonFormat2(Service)
  implicit val servicesFormat: RootJsonFormat[Services] = jsonFormat1(Services)
  implicit val entityFormat: RootJsonFormat[Entity] = jsonFormat1(Entity)
  implicit val entitiesFormat: RootJsonFormat[Entities] = jsonFormat1(Entities)
}
