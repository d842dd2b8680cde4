<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- useradmin-role-list: roleInfo=<role>:<capabilities joined by ,> -->
<xsl:template match="/">
<xsl:for-each select="results/useradmin-roles/useradmin-role-info">
<xsl:text>roleInfo=</xsl:text><xsl:value-of select="name"/>:<xsl:for-each select="allowed-capabilities/useradmin-capability-info"><xsl:if test="position() > 1">,</xsl:if><xsl:value-of select="name"/></xsl:for-each>
</xsl:for-each>
</xsl:template>
</xsl:stylesheet>
