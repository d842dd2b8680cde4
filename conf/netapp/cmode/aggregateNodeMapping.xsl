<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- aggr-get-iter: aggrInfo=<aggregate name>:<home node name> -->
<xsl:param name="system"/>
<xsl:template match="/">
<xsl:for-each select="results/attributes-list/aggr-attributes">
<xsl:text>aggrInfo=</xsl:text><xsl:value-of select="aggregate-name"/>:<xsl:value-of select="aggr-ownership-attributes/home-name"/>
</xsl:for-each>
</xsl:template>
</xsl:stylesheet>
